// Stand-in written for this project for the image preview library (com.previewlibrary), which no registry serves here.
package com.previewlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview started by GPreviewBuilder.start(): a ViewPager of ImageViews on black,
 * each loaded through the IZoomMediaLoader registered with ZoomMediaLoader, with a dot or
 * "n/total" indicator when there is more than one image. With setSingleFling(true) a tap on the
 * image closes the preview; Back always does. No zoom, drag or enter animation in this stand-in.
 * Must be declared in the app manifest.
 */
public class GPreviewActivity extends Activity {
    static final String EXTRA_DATA = "com.previewlibrary.data";
    static final String EXTRA_INDEX = "com.previewlibrary.index";
    static final String EXTRA_SINGLE_FLING = "com.previewlibrary.singleFling";
    static final String EXTRA_DRAG = "com.previewlibrary.drag";
    static final String EXTRA_TYPE = "com.previewlibrary.type";

    private final List<IThumbViewInfo> items = new ArrayList<IThumbViewInfo>();
    private ViewPager pager;
    private LinearLayout dots;
    private TextView number;
    private boolean singleFling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getIntent().setExtrasClassLoader(getClassLoader());
        ArrayList<Parcelable> data = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        if (data != null) {
            for (Parcelable p : data) {
                if (p instanceof IThumbViewInfo) {
                    items.add((IThumbViewInfo) p);
                }
            }
        }
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        singleFling = getIntent().getBooleanExtra(EXTRA_SINGLE_FLING, false);
        boolean showNumber = GPreviewBuilder.IndicatorType.Number.name().equals(getIntent().getStringExtra(EXTRA_TYPE));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(this);
        pager.setAdapter(new Adapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams bottom = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottom.bottomMargin = dp(24);
        if (items.size() > 1) {
            if (showNumber) {
                number = new TextView(this);
                number.setTextColor(Color.WHITE);
                number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                root.addView(number, bottom);
            } else {
                dots = new LinearLayout(this);
                dots.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < items.size(); i++) {
                    View dot = new View(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
                    lp.leftMargin = lp.rightMargin = dp(4);
                    dots.addView(dot, lp);
                }
                root.addView(dots, bottom);
            }
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        pager.setCurrentItem(index, false);
        updateIndicator(index);
        setContentView(root);
    }

    private void updateIndicator(int position) {
        if (number != null) {
            number.setText((position + 1) + "/" + items.size());
        }
        if (dots != null) {
            for (int i = 0; i < dots.getChildCount(); i++) {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(i == position ? Color.WHITE : 0x66FFFFFF);
                dots.getChildAt(i).setBackground(d);
            }
        }
    }

    private void load(IThumbViewInfo info, ImageView view) {
        String path = info.getUrl();
        if (path == null) {
            return;
        }
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.displayImage(this, path, view);
        } else if (!path.startsWith("http")) {
            // No loader registered: local files and content uris can still be shown.
            view.setImageURI(path.startsWith("/") ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path));
        }
    }

    @Override
    protected void onStop() {
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.clearMemory(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Closes with no exit transition. In the library, leaving the preview first animates the
        // image back to its thumbnail's on-screen bounds.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(GPreviewActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (singleFling) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            load(items.get(position), iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
