// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece. Each append starts a new pending piece; the set* calls that
 * follow style that piece. A piece is written out, with its styles, when the next piece starts or
 * on create().
 */
public final class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private CharSequence text;
    private boolean hasColor;
    private int foregroundColor;
    private Layout.Alignment alignment;

    public SpanUtils() {
    }

    public SpanUtils append(CharSequence text) {
        flush();
        this.text = text == null ? "" : text;
        return this;
    }

    /** Starts a new line; text appended after it begins on that line. */
    public SpanUtils appendLine() {
        return append("\n");
    }

    public SpanUtils setForegroundColor(int color) {
        hasColor = true;
        foregroundColor = color;
        return this;
    }

    public SpanUtils setAlign(Layout.Alignment align) {
        alignment = align;
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        return builder;
    }

    private void flush() {
        if (text != null && text.length() > 0) {
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            if (hasColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (alignment != null) {
                builder.setSpan(new AlignmentSpan.Standard(alignment), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        text = null;
        hasColor = false;
        alignment = null;
    }
}
