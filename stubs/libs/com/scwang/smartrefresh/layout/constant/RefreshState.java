// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.constant;

/**
 * States of the refresh header. Only these three exist: the app's ClassicsHeader.kt switches on
 * them in a Kotlin 'when' without an else branch, which must stay exhaustive. Load-more is tracked
 * by the layout separately (the state stays None while loading more).
 */
public enum RefreshState {
    /**
     * The library enum also has Loading, ReleaseToRefresh and more.
     */
    None,
    PullDownToRefresh,
    Refreshing
}
