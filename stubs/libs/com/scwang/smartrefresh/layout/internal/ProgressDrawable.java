// Stand-in written for this project for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh), which no registry serves here.
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinner of twelve spokes that turns while started. It has no intrinsic size, so it fills the
 * bounds its ImageView gives it.
 */
public class ProgressDrawable extends Drawable implements Animatable {

    private static final int SPOKES = 12;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private int mStep;

    public ProgressDrawable() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xff666666);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float outer = size / 2f;
        float inner = outer / 2f;
        int baseAlpha = mPaint.getAlpha();
        mPaint.setStrokeWidth(size / 12f);
        canvas.save();
        canvas.rotate(mStep * (360f / SPOKES), cx, cy);
        for (int i = 0; i < SPOKES; i++) {
            // the leading spoke is the most opaque, the ones behind it fade out
            int alpha = baseAlpha * (i + 1) / SPOKES;
            mPaint.setAlpha(Math.max(alpha, baseAlpha / 6));
            canvas.drawLine(cx, cy - inner, cx, cy - outer + mPaint.getStrokeWidth() / 2f, mPaint);
            canvas.rotate(360f / SPOKES, cx, cy);
        }
        canvas.restore();
        mPaint.setAlpha(baseAlpha);
    }

    @Override
    public void start() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, SPOKES);
            mAnimator.setDuration(1000);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int step = ((Integer) animation.getAnimatedValue()) % SPOKES;
                    if (step != mStep) {
                        mStep = step;
                        invalidateSelf();
                    }
                }
            });
        }
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
