// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/** Default header: a spinner and a status text ("下拉可以刷新" / "正在刷新..." / "刷新完成"). */
public class ClassicsHeader extends InternalClassics implements RefreshHeader {

    /** Text for the "second floor" release state. Kept settable for the app; this stand-in has no such state. */
    public static String REFRESH_HEADER_SECONDARY = "释放进入二楼";

    private static final String TEXT_PULLING = "下拉可以刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, TEXT_PULLING, "刷新完成", "刷新失败");
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // The library header also shows a release text and a last-update line.
        if (newState == RefreshState.Refreshing) {
            mTitleView.setText(TEXT_REFRESHING);
        } else if (newState == RefreshState.PullDownToRefresh) {
            mTitleView.setText(TEXT_PULLING);
        }
    }
}
