// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayDeque;

/**
 * Wraps one content view with a refresh header above it and a load-more footer below it.
 *
 * <p>There is no pull gesture. A refresh starts with {@link #autoRefresh()} (always delivered
 * asynchronously on the main thread, so a listener set right after the call still receives it):
 * the state goes None -> PullDownToRefresh -> Refreshing, the header slides in above the content
 * and the refresh listeners are called. {@link #finishRefresh()} hides the header and returns to
 * None. Load-more starts by itself when the content (or the first scrollable view inside it) is
 * scrolled to its bottom, if load-more is enabled; setting a load-more listener enables it unless
 * setEnableLoadMore was called or the XML set srlEnableLoadMore. The state stays None while
 * loading more; {@link #finishLoadMore()} hides the footer.
 *
 * <p>Children from XML: the first child implementing RefreshHeader is the header, the first
 * implementing RefreshFooter is the footer, the first other child is the content. A missing
 * header/footer is built by the default creators (or ClassicsHeader / ClassicsFooter).
 * XML attributes read by name when declared by the app: srlEnableRefresh, srlEnableLoadMore,
 * srlEnableAutoLoadMore (booleans).
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private View mContentView;
    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;

    private RefreshState mState = RefreshState.None;
    private boolean mLoading;
    private boolean mAutoRefreshPending;
    private boolean mFinishing;
    private boolean mWasAtBottom;
    /** 1: header shown, -1: footer shown, 0: only the content. */
    private int mReveal;
    private int mInitializedHeaderHeight = -1;
    private int mInitializedFooterHeight = -1;
    private int[] mPrimaryColors;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnMultiPurposeListener mMultiPurposeListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewTreeObserver mObservedTree;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    private final Runnable mAutoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mAutoRefreshPending = false;
            if (mState == RefreshState.None && !mLoading && mEnableRefresh) {
                startRefresh();
            }
        }
    };

    private final Runnable mResetRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mFinishing = false;
            setReveal(0);
            setState(RefreshState.None);
        }
    };

    private final Runnable mResetLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            mFinishing = false;
            mLoading = false;
            setReveal(0);
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkAutoLoadMore();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEnableRefresh = boolAttr(context, attrs, "srlEnableRefresh", true);
        mEnableAutoLoadMore = boolAttr(context, attrs, "srlEnableAutoLoadMore", true);
        if (hasAttr(attrs, "srlEnableLoadMore")) {
            mManualLoadMore = true;
            mEnableLoadMore = boolAttr(context, attrs, "srlEnableLoadMore", false);
        }
    }

    // ---- global defaults ----

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    // ---- listeners and flags ----

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        enableLoadMoreForListener(listener);
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mMultiPurposeListener = listener;
        enableLoadMoreForListener(listener);
        return this;
    }

    private void enableLoadMoreForListener(Object listener) {
        if (listener != null && !mManualLoadMore) {
            mEnableLoadMore = true;
        }
    }

    /** void on purpose: Kotlin callers write {@code layout.isEnableRefresh = true}. */
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    /** Current header state (None while idle or loading more). */
    public RefreshState getState() {
        return mState;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorIds) {
        int[] colors = new int[primaryColorIds.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorIds[i]);
        }
        return setPrimaryColors(colors);
    }

    /** Colours handed to the header and footer: [0] background, [1] accent. */
    public RefreshLayout setPrimaryColors(int... colors) {
        mPrimaryColors = colors;
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(colors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(colors);
        }
        return this;
    }

    // ---- refresh ----

    public boolean autoRefresh() {
        return autoRefresh(0, 300, 1f);
    }

    /**
     * Starts a refresh after {@code delayed} ms (posted even when 0). duration and dragRate only
     * shape the animation of the original and are ignored. Returns false when refresh is disabled
     * or the layout is already refreshing, loading or about to refresh.
     */
    public boolean autoRefresh(int delayed, int duration, float dragRate) {
        if (!mEnableRefresh || mState != RefreshState.None || mLoading || mAutoRefreshPending) {
            return false;
        }
        mAutoRefreshPending = true;
        mHandler.postDelayed(mAutoRefreshRunnable, Math.max(0, delayed));
        return true;
    }

    private void startRefresh() {
        setupViews();
        int height = headerHeight();
        setState(RefreshState.PullDownToRefresh);
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, height, maxDrag(height));
        }
        setState(RefreshState.Refreshing);
        setReveal(1);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, height, maxDrag(height));
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onRefresh(this);
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /** Ends a running refresh: the header's onFinish delay, then header hidden and state None. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Callers may finish from a network thread; the views change on the main thread.
            mHandler.post(() -> finishRefresh(success));
            return this;
        }
        if (mState != RefreshState.Refreshing || mFinishing) {
            return this;
        }
        int delay = mRefreshHeader != null ? mRefreshHeader.onFinish(this, success) : 0;
        if (delay > 0) {
            mFinishing = true;
            mHandler.postDelayed(mResetRefreshRunnable, delay);
        } else {
            mResetRefreshRunnable.run();
        }
        return this;
    }

    // ---- load more ----

    private void startLoadMore() {
        if (!mEnableLoadMore || mLoading || mState != RefreshState.None || mAutoRefreshPending
                || (mLoadMoreListener == null && mMultiPurposeListener == null)) {
            return;
        }
        setupViews();
        mLoading = true;
        int height = footerHeight();
        if (mRefreshFooter != null) {
            mRefreshFooter.onReleased(this, height, maxDrag(height));
        }
        setReveal(-1);
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, height, maxDrag(height));
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    /** Ends a running load-more: the footer's onFinish delay, then the footer is hidden. */
    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Callers may finish from a network thread; the views change on the main thread.
            mHandler.post(() -> finishLoadMore(success));
            return this;
        }
        if (!mLoading || mFinishing) {
            return this;
        }
        int delay = mRefreshFooter != null ? mRefreshFooter.onFinish(this, success) : 0;
        if (delay > 0) {
            mFinishing = true;
            mHandler.postDelayed(mResetLoadMoreRunnable, delay);
        } else {
            mResetLoadMoreRunnable.run();
        }
        return this;
    }

    /** The tree observer tells of scrolls only with a drawn frame, so a drag is checked at once too. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        checkAutoLoadMore();
        return handled;
    }

    /** Starts load-more when the scrollable content has just reached its bottom. */
    private void checkAutoLoadMore() {
        View target = findScrollableView(mContentView);
        boolean atBottom = target != null && target.isShown()
                && target.canScrollVertically(-1) && !target.canScrollVertically(1);
        boolean reached = atBottom && !mWasAtBottom;
        mWasAtBottom = atBottom;
        if (reached && mEnableAutoLoadMore) {
            startLoadMore();
        }
    }

    private static View findScrollableView(View root) {
        if (root == null) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof ScrollingView || view instanceof AbsListView
                    || view instanceof ScrollView || view instanceof WebView) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return null;
    }

    // ---- state / spinner ----

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onStateChanged(this, old, state);
        }
    }

    /**
     * Jumps to the end position in one layout pass, so each onMoving call below gets a percent of
     * exactly 0 or 1. The library animates the spinner over its rebound duration and reports
     * onMoving frame by frame.
     */
    private void setReveal(int reveal) {
        if (mReveal == reveal) {
            return;
        }
        mReveal = reveal;
        if (mRefreshHeader != null) {
            int h = headerHeight();
            mRefreshHeader.onMoving(false, reveal > 0 ? 1f : 0f, reveal > 0 ? h : 0, h, maxDrag(h));
        }
        if (mRefreshFooter != null) {
            int h = footerHeight();
            mRefreshFooter.onMoving(false, reveal < 0 ? 1f : 0f, reveal < 0 ? h : 0, h, maxDrag(h));
        }
        requestLayout();
        invalidate();
    }

    private int headerHeight() {
        return mRefreshHeader != null ? mRefreshHeader.getView().getMeasuredHeight() : 0;
    }

    private int footerHeight() {
        return mRefreshFooter != null ? mRefreshFooter.getView().getMeasuredHeight() : 0;
    }

    private static int maxDrag(int height) {
        return (int) (height * 2.5f);
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupViews();
        mObservedTree = getViewTreeObserver();
        mObservedTree.addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mObservedTree != null && mObservedTree.isAlive()) {
            mObservedTree.removeOnScrollChangedListener(mScrollListener);
        } else {
            getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        }
        mObservedTree = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mContentView) {
            mContentView = null;
        } else if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
            mRefreshHeader = null;
            mInitializedHeaderHeight = -1;
        } else if (mRefreshFooter != null && child == mRefreshFooter.getView()) {
            mRefreshFooter = null;
            mInitializedFooterHeight = -1;
        }
    }

    private boolean isHeaderView(View child) {
        return mRefreshHeader != null && mRefreshHeader.getView() == child;
    }

    private boolean isFooterView(View child) {
        return mRefreshFooter != null && mRefreshFooter.getView() == child;
    }

    /** Sorts the children into header, footer and content. */
    private void resolveChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isHeaderView(child) || isFooterView(child) || child == mContentView) {
                continue;
            }
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
                applyColors(mRefreshHeader);
            } else if (mRefreshFooter == null && child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshFooter) child;
                applyColors(mRefreshFooter);
            } else if (mContentView == null) {
                mContentView = child;
            }
        }
    }

    /** resolveChildren, then builds a missing header and footer. */
    private void setupViews() {
        resolveChildren();
        if (mRefreshHeader == null) {
            RefreshHeader header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(getContext(), this) : null;
            if (header == null) {
                header = new ClassicsHeader(getContext());
            }
            mRefreshHeader = header;
            addEdgeView(header.getView());
            applyColors(header);
        }
        if (mRefreshFooter == null) {
            RefreshFooter footer = sFooterCreator != null ? sFooterCreator.createRefreshFooter(getContext(), this) : null;
            if (footer == null) {
                footer = new ClassicsFooter(getContext());
            }
            mRefreshFooter = footer;
            addEdgeView(footer.getView());
            applyColors(footer);
        }
    }

    private void applyColors(com.scwang.smartrefresh.layout.api.RefreshInternal internal) {
        if (mPrimaryColors != null) {
            internal.setPrimaryColors(mPrimaryColors);
        }
    }

    private void addEdgeView(View view) {
        if (view.getParent() == this) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        MarginLayoutParams params = lp == null
                ? new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : generateLayoutParams(lp);
        addView(view, params);
    }

    // ---- measure / layout / draw ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        resolveChildren();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isHeaderView(child) || isFooterView(child)) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            contentWidth = Math.max(contentWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        int width = resolveSize(Math.max(contentWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(isHeaderView(child) || isFooterView(child))) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(exactWidth,
                    horizontalPadding + lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int bottomEdge = (b - t) - getPaddingBottom();
        int headerHeight = headerHeight();
        int footerHeight = footerHeight();
        int spinner = mReveal > 0 ? headerHeight : mReveal < 0 ? -footerHeight : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top;
            if (isHeaderView(child)) {
                top = paddingTop + spinner - child.getMeasuredHeight();
            } else if (isFooterView(child)) {
                top = bottomEdge + spinner;
            } else {
                top = paddingTop + lp.topMargin + spinner;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (mRefreshHeader != null && headerHeight != mInitializedHeaderHeight) {
            mInitializedHeaderHeight = headerHeight;
            mRefreshHeader.onInitialized(mKernel, headerHeight, maxDrag(headerHeight));
        }
        if (mRefreshFooter != null && footerHeight != mInitializedFooterHeight) {
            mInitializedFooterHeight = footerHeight;
            mRefreshFooter.onInitialized(mKernel, footerHeight, maxDrag(footerHeight));
        }
    }

    /** Header and footer wait outside the padded area, so nothing shows there until revealed. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected MarginLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    // ---- XML attributes, looked up by name (the app declares them, if it uses them) ----

    private static int attrIndex(AttributeSet attrs, String name) {
        if (attrs == null) {
            return -1;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            if (attrName != null && name.equals(attrName.substring(attrName.indexOf(':') + 1))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasAttr(AttributeSet attrs, String name) {
        return attrIndex(attrs, name) >= 0;
    }

    private static boolean boolAttr(Context context, AttributeSet attrs, String name, boolean def) {
        int index = attrIndex(attrs, name);
        if (index < 0) {
            return def;
        }
        int id = attrs.getAttributeNameResource(index);
        if (id != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            try {
                return a.getBoolean(0, def);
            } finally {
                a.recycle();
            }
        }
        return attrs.getAttributeBooleanValue(index, def);
    }
}
