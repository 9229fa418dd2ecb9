// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.api;

/** Handle given to headers and footers in onInitialized. */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
