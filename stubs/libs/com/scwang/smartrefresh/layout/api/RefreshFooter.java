// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.api;

/** A load-more footer. */
public interface RefreshFooter extends RefreshInternal {
}
