/*
 * Static helpers for inflating a layout and converting dp to pixels.
 */
package cn.zt.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

    /**
     * Inflates a layout without a parent.
     */
    public static View getView(Context context, @LayoutRes int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static int dp2px(float dp) {
        // Uses the system display metrics, so no context is needed; e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5, cut to 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
