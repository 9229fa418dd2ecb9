// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/** What the classic header and footer share: a spinner and a status text. */
public abstract class InternalClassics extends LinearLayout implements RefreshInternal {

    private final String mTextFinish;
    private final String mTextFailed;
    protected final ProgressDrawable mProgressDrawable = new ProgressDrawable();
    protected final ImageView mProgressView;
    protected final TextView mTitleView;

    protected InternalClassics(Context context, AttributeSet attrs, String pulling, String finish, String failed) {
        super(context, attrs);
        mTextFinish = finish;
        mTextFailed = failed;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DensityUtil.dp2px(60));
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        mProgressView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        lp.rightMargin = DensityUtil.dp2px(10);
        addView(mProgressView, lp);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setTextColor(0xff666666);
        mTitleView.setText(pulling);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    /** [0] background colour, [1] text and spinner colour. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            mTitleView.setTextColor(colors[1]);
            mProgressDrawable.setColor(colors[1]);
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mProgressView.setVisibility(VISIBLE);
        mProgressDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressDrawable.stop();
        mProgressView.setVisibility(GONE);
        mTitleView.setText(success ? mTextFinish : mTextFailed);
        // Returning 0 makes the spinner retract at once, while the library's classic header and
        // footer return their finish duration, 500 ms unless changed, so the finish text stays
        // visible for that long.
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }
}
