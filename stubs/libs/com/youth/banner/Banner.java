// Stand-in written for this project for com.youth.banner 1.4.x (youth5201314/banner), which no registry serves here.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a ViewPager of pages built by the ImageLoader, an optional bottom bar with the
 * current title and a circle or number indicator, and auto-play every 2 s (paused while touched
 * or detached). Nothing is shown until start() is called; start() rebuilds the pages from the
 * latest setImages / setBannerTitles.
 *
 * <p>Styles (setBannerStyle): 0 no indicator, 1 circles, 2 number, 3 number + title,
 * 4 circles + title, 5 circles + title in one bar (the default here is 1).
 */
public class Banner extends FrameLayout {

    /**
     * Same 2000 ms interval as the library's default, but this stub has no way to change it or to
     * turn auto-play off.
     */
    private static final int DELAY_MS = 2000;

    private final ViewPager mViewPager;
    private final LinearLayout mBottomBar;
    private final TextView mTitleView;
    private final LinearLayout mIndicator;
    private final TextView mNumIndicator;

    private final List<Object> mImages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mListener;
    private Class<? extends ViewPager.PageTransformer> mTransformer;
    private int mStyle = 1;
    private boolean mStarted;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            int count = mPages.size();
            if (count > 1) {
                // Pages only over the real pages and wraps from the last page back to 0 without a
                // smooth scroll (next != 0 is false there); with 3 pages that is 0, 1, 2, then a
                // jump to 0. The library instead pads its pager with copies of the last and first
                // image so that the loop scrolls smoothly.
                int next = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(next, next != 0);
                mHandler.postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int pad = dp(10);
        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.setBackgroundColor(0x44000000);
        mBottomBar.setPadding(pad, dp(5), pad, dp(5));
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mBottomBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.CENTER);
        mBottomBar.addView(mIndicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mNumIndicator = new TextView(context);
        mNumIndicator.setTextColor(Color.WHITE);
        mNumIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mBottomBar.addView(mNumIndicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mBottomBar.setVisibility(GONE);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBottomBar(position);
            }
        });
    }

    // ---- configuration ----

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        mTransformer = transformer;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        mImages.clear();
        if (imageUrls != null) {
            mImages.addAll(imageUrls);
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    // ---- start ----

    /** Builds the pages from the current images and titles, shows the first one and starts auto-play. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        mStarted = true;
        mPages.clear();
        for (int i = 0; i < mImages.size(); i++) {
            View page = mImageLoader != null ? mImageLoader.createImageView(getContext()) : null;
            if (page == null) {
                page = new ImageView(getContext());
            }
            if (page instanceof ImageView) {
                ((ImageView) page).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), page);
            }
            mPages.add(page);
        }
        if (mTransformer != null) {
            try {
                mViewPager.setPageTransformer(true, mTransformer.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // Throws when the transformer cannot be built through its no-argument constructor,
                // whereas the library only logs an error and goes on without the page animation.
                throw new IllegalArgumentException("cannot create page transformer " + mTransformer, e);
            }
        }
        mViewPager.setAdapter(new PagesAdapter(new ArrayList<>(mPages)));
        buildIndicator();
        mViewPager.setCurrentItem(0, false);
        updateBottomBar(0);
        startAutoPlay();
        return this;
    }

    private static final class PagesAdapter extends PagerAdapter {
        private final List<View> pages;

        PagesAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // ---- bottom bar ----

    private boolean showsCircles() {
        return mStyle == 1 || mStyle == 4 || mStyle == 5;
    }

    private boolean showsNumber() {
        return mStyle == 2 || mStyle == 3;
    }

    private boolean showsTitle() {
        return mStyle == 3 || mStyle == 4 || mStyle == 5;
    }

    private void buildIndicator() {
        mIndicator.removeAllViews();
        if (!showsCircles() || mPages.size() < 2) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < mPages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mIndicator.addView(dot, lp);
        }
    }

    private void updateBottomBar(int position) {
        int count = mPages.size();
        // A missing title for this position only hides the title, whereas the library, in its
        // title styles, throws when the numbers of titles and images differ.
        boolean title = showsTitle() && position < mTitles.size();
        mTitleView.setText(title ? mTitles.get(position) : "");
        mTitleView.setVisibility(title ? VISIBLE : INVISIBLE);
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
        mIndicator.setVisibility(mIndicator.getChildCount() > 0 ? VISIBLE : GONE);
        boolean number = showsNumber() && count > 0;
        mNumIndicator.setText(number ? (position + 1) + "/" + count : "");
        mNumIndicator.setVisibility(number ? VISIBLE : GONE);
        mBottomBar.setVisibility(count > 0 && (title || mIndicator.getChildCount() > 0 || number) ? VISIBLE : GONE);
    }

    // ---- auto play ----

    private void startAutoPlay() {
        mHandler.removeCallbacks(mAutoPlay);
        if (mStarted && mPages.size() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mAutoPlay, DELAY_MS);
        }
    }

    private void stopAutoPlay() {
        mHandler.removeCallbacks(mAutoPlay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
