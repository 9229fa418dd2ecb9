// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/** Default footer: a spinner and a status text ("正在加载..." / "加载完成"). */
public class ClassicsFooter extends InternalClassics implements RefreshFooter {

    private static final String TEXT_PULLING = "上拉加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, TEXT_PULLING, "加载完成", "加载失败");
    }

    /** Size of the spinner in dp. */
    public ClassicsFooter setDrawableSize(float dp) {
        // Only the spinner is resized here; the library's classic footer also has an arrow image
        // that this size applies to, and this stub has no arrow.
        ViewGroup.LayoutParams lp = mProgressView.getLayoutParams();
        lp.width = DensityUtil.dp2px(dp);
        lp.height = lp.width;
        mProgressView.setLayoutParams(lp);
        return this;
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mTitleView.setText(TEXT_LOADING);
        super.onStartAnimator(refreshLayout, height, maxDragHeight);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (newState == RefreshState.None) {
            mTitleView.setText(TEXT_PULLING);
        }
    }
}
