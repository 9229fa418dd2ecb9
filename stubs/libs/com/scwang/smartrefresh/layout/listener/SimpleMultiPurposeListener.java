// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** OnMultiPurposeListener with empty bodies; override what you need. */
public class SimpleMultiPurposeListener implements OnMultiPurposeListener {
    /**
     * The library interface adds header and footer callbacks.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }
}
