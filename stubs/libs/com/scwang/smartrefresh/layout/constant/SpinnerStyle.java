// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.constant;

/** How a header or footer moves; only Translate (moves with the content) is used and supported. */
public enum SpinnerStyle {
    /**
     * The library enum also has Scale, FixedBehind and FixedFront.
     */
    Translate
}
