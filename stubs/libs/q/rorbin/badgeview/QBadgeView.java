// Stand-in written for this project for BadgeView (q.rorbin.badgeview), which no registry serves here.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * Badge view. bindTarget(view) draws the badge in the target's overlay, on top of the target and
 * inside its bounds, without changing the target's place in its layout. Unbound, the view draws
 * the badge inside its own bounds.
 */
public class QBadgeView extends View implements Badge {

    private int mNumber;
    private int mGravity = Gravity.TOP | Gravity.END;
    private int mTextColor = Color.WHITE;
    private int mBackgroundColor = 0xFFE84E40;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mContainer = new Rect();
    private final Rect mBadgeRect = new Rect();
    private final RectF mBadgeRectF = new RectF();

    private View mTarget;

    /** Draws the badge in the target's overlay; its bounds follow the target's size. */
    private final Drawable mOverlay = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas, getBounds());
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    private final OnLayoutChangeListener mTargetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mOverlay.setBounds(0, 0, right - left, bottom - top);
        }
    };

    public QBadgeView(Context context) {
        super(context);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** Shows this badge over target (null unbinds). */
    public Badge bindTarget(View target) {
        // A null target unbinds here; the library's bindTarget throws IllegalStateException for
        // null.
        if (mTarget != null) {
            mTarget.getOverlay().remove(mOverlay);
            mTarget.removeOnLayoutChangeListener(mTargetLayoutListener);
            mTarget.invalidate();
        }
        mTarget = target;
        if (target != null) {
            mOverlay.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(mOverlay);
            target.addOnLayoutChangeListener(mTargetLayoutListener);
            target.invalidate();
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mNumber = badgeNumber;
        refresh();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return mNumber;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        // Any Gravity value is kept here; the library accepts only the nine combinations of START,
        // CENTER or END with TOP, CENTER or BOTTOM and throws IllegalStateException for others.
        mGravity = gravity;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        mTextColor = color;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundColor = color;
        refresh();
        return this;
    }

    private void refresh() {
        invalidate();
        if (mTarget != null) {
            mTarget.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mContainer.set(0, 0, getWidth(), getHeight());
        drawBadge(canvas, mContainer);
    }

    private void drawBadge(Canvas canvas, Rect container) {
        if (mNumber == 0 || container.width() <= 0 || container.height() <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int offset = (int) (density + 0.5f);
        String text = mNumber > 0 ? (mNumber > 99 ? "99+" : String.valueOf(mNumber)) : null;
        int width;
        int height;
        if (text == null) {
            width = height = (int) (8 * density + 0.5f);
        } else {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            int padding = (int) (4 * density + 0.5f);
            height = (int) Math.ceil(fm.descent - fm.ascent) + padding;
            width = Math.max(height, (int) Math.ceil(mTextPaint.measureText(text)) + 2 * padding);
        }
        int layoutDirection = mTarget != null ? mTarget.getLayoutDirection() : getLayoutDirection();
        Gravity.apply(mGravity, width, height, container, offset, offset, mBadgeRect, layoutDirection);
        mBadgeRectF.set(mBadgeRect);
        mBackgroundPaint.setColor(mBackgroundColor);
        float radius = height / 2f;
        canvas.drawRoundRect(mBadgeRectF, radius, radius, mBackgroundPaint);
        if (text != null) {
            mTextPaint.setColor(mTextColor);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = mBadgeRectF.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, mBadgeRectF.centerX(), baseline, mTextPaint);
        }
    }
}
