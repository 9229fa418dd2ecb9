// Stand-in written for this project for BubbleLayout (com.daasuu.bl), which no registry serves here.
package com.daasuu.bl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * FrameLayout drawn as a rounded bubble with a triangular arrow on one side. The padding on the
 * arrow side grows by the arrow height, so the children never cover the arrow.
 *
 * <p>XML attributes read by name when the app declares them: bl_arrowDirection (enum/int in the
 * order left, right, top, bottom, or a string), bl_arrowWidth, bl_arrowHeight, bl_arrowPosition,
 * bl_cornersRadius, bl_strokeWidth (dimensions), bl_bubbleColor, bl_strokeColor (colours).
 */
public class BubbleLayout extends FrameLayout {

    private ArrowDirection mArrowDirection = ArrowDirection.LEFT;
    private float mArrowWidth;
    private float mArrowHeight;
    /** Distance of the arrow from the top (left/right arrows) or the left (top/bottom arrows). */
    private float mArrowPosition;
    private float mCornersRadius;
    private float mStrokeWidth;
    private int mBubbleColor = Color.WHITE;
    private int mStrokeColor = Color.GRAY;

    private final int mBasePaddingLeft;
    private final int mBasePaddingTop;
    private final int mBasePaddingRight;
    private final int mBasePaddingBottom;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mOval = new RectF();

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mArrowWidth = dp(8);
        mArrowHeight = dp(8);
        mArrowPosition = dp(12);
        mCornersRadius = dp(6);
        readAttributes(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mBasePaddingLeft = getPaddingLeft();
        mBasePaddingTop = getPaddingTop();
        mBasePaddingRight = getPaddingRight();
        mBasePaddingBottom = getPaddingBottom();
        applyPadding();
    }

    public ArrowDirection getArrowDirection() {
        return mArrowDirection;
    }

    /** void on purpose: Kotlin callers write {@code bubble.arrowDirection = ArrowDirection.RIGHT}. */
    public void setArrowDirection(ArrowDirection arrowDirection) {
        ArrowDirection direction = arrowDirection == null ? ArrowDirection.LEFT : arrowDirection;
        if (direction == mArrowDirection) {
            return;
        }
        mArrowDirection = direction;
        applyPadding();
        invalidate();
    }

    private void applyPadding() {
        int arrow = (int) Math.ceil(mArrowHeight);
        super.setPadding(
                mBasePaddingLeft + (mArrowDirection == ArrowDirection.LEFT ? arrow : 0),
                mBasePaddingTop + (mArrowDirection == ArrowDirection.TOP ? arrow : 0),
                mBasePaddingRight + (mArrowDirection == ArrowDirection.RIGHT ? arrow : 0),
                mBasePaddingBottom + (mArrowDirection == ArrowDirection.BOTTOM ? arrow : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mStrokeWidth / 2f;
        float left = inset + (mArrowDirection == ArrowDirection.LEFT ? mArrowHeight : 0);
        float top = inset + (mArrowDirection == ArrowDirection.TOP ? mArrowHeight : 0);
        float right = getWidth() - inset - (mArrowDirection == ArrowDirection.RIGHT ? mArrowHeight : 0);
        float bottom = getHeight() - inset - (mArrowDirection == ArrowDirection.BOTTOM ? mArrowHeight : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        buildPath(left, top, right, bottom);
        mFillPaint.setColor(mBubbleColor);
        canvas.drawPath(mPath, mFillPaint);
        if (mStrokeWidth > 0) {
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            canvas.drawPath(mPath, mStrokePaint);
        }
        super.onDraw(canvas);
    }

    /** Clockwise outline of the rounded rectangle, with the arrow inserted on its side. */
    private void buildPath(float l, float t, float r, float b) {
        float radius = Math.min(mCornersRadius, Math.min(r - l, b - t) / 2f);
        float aw = mArrowWidth;
        float ah = mArrowHeight;
        // arrow start along its edge, kept on the straight part of that edge
        float vertical = clamp(t + mArrowPosition, t + radius, b - radius - aw);
        float horizontal = clamp(l + mArrowPosition, l + radius, r - radius - aw);

        Path p = mPath;
        p.reset();
        p.moveTo(l + radius, t);
        if (mArrowDirection == ArrowDirection.TOP) {
            p.lineTo(horizontal, t);
            p.lineTo(horizontal + aw / 2f, t - ah);
            p.lineTo(horizontal + aw, t);
        }
        p.lineTo(r - radius, t);
        arc(r - 2 * radius, t, r, t + 2 * radius, 270);
        if (mArrowDirection == ArrowDirection.RIGHT) {
            p.lineTo(r, vertical);
            p.lineTo(r + ah, vertical + aw / 2f);
            p.lineTo(r, vertical + aw);
        }
        p.lineTo(r, b - radius);
        arc(r - 2 * radius, b - 2 * radius, r, b, 0);
        if (mArrowDirection == ArrowDirection.BOTTOM) {
            p.lineTo(horizontal + aw, b);
            p.lineTo(horizontal + aw / 2f, b + ah);
            p.lineTo(horizontal, b);
        }
        p.lineTo(l + radius, b);
        arc(l, b - 2 * radius, l + 2 * radius, b, 90);
        if (mArrowDirection == ArrowDirection.LEFT) {
            p.lineTo(l, vertical + aw);
            p.lineTo(l - ah, vertical + aw / 2f);
            p.lineTo(l, vertical);
        }
        p.lineTo(l, t + radius);
        arc(l, t, l + 2 * radius, t + 2 * radius, 180);
        p.close();
    }

    private void arc(float l, float t, float r, float b, float startAngle) {
        if (r - l <= 0) {
            return;
        }
        mOval.set(l, t, r, b);
        mPath.arcTo(mOval, startAngle, 90);
    }

    private static float clamp(float value, float min, float max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- XML attributes, looked up by name (the app declares them, if it uses them) ----

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.substring(name.indexOf(':') + 1).startsWith("bl_")) {
                continue;
            }
            name = name.substring(name.indexOf(':') + 1);
            int id = attrs.getAttributeNameResource(i);
            if (id == 0) {
                continue;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            try {
                TypedValue value = new TypedValue();
                if (!a.getValue(0, value)) {
                    continue;
                }
                switch (name) {
                    case "bl_arrowDirection":
                        mArrowDirection = parseDirection(a, value);
                        break;
                    case "bl_arrowWidth":
                        mArrowWidth = a.getDimension(0, mArrowWidth);
                        break;
                    case "bl_arrowHeight":
                        mArrowHeight = a.getDimension(0, mArrowHeight);
                        break;
                    case "bl_arrowPosition":
                        mArrowPosition = a.getDimension(0, mArrowPosition);
                        break;
                    case "bl_cornersRadius":
                        mCornersRadius = a.getDimension(0, mCornersRadius);
                        break;
                    case "bl_strokeWidth":
                        mStrokeWidth = a.getDimension(0, mStrokeWidth);
                        break;
                    case "bl_bubbleColor":
                        mBubbleColor = a.getColor(0, mBubbleColor);
                        break;
                    case "bl_strokeColor":
                        mStrokeColor = a.getColor(0, mStrokeColor);
                        break;
                    default:
                        break;
                }
            } finally {
                a.recycle();
            }
        }
    }

    private ArrowDirection parseDirection(TypedArray a, TypedValue value) {
        if (value.type == TypedValue.TYPE_STRING) {
            String text = a.getString(0);
            for (ArrowDirection d : ArrowDirection.values()) {
                if (d.name().equalsIgnoreCase(text)) {
                    return d;
                }
            }
            return mArrowDirection;
        }
        int index = a.getInt(0, mArrowDirection.ordinal());
        ArrowDirection[] all = ArrowDirection.values();
        return index >= 0 && index < all.length ? all[index] : mArrowDirection;
    }
}
