// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.api;

/** What listeners and header creators receive: the refresh layout, seen through its public controls. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    /** Colour resource ids: [0] background, [1] accent/text of the header and footer. */
    RefreshLayout setPrimaryColorsId(int... primaryColorIds);
}
