// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class SizeUtils {

    private SizeUtils() {
    }

    /** dp converted to whole pixels for the device's screen density, rounded. */
    public static int dp2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Negatives round away from zero, unlike the library.
        return (int) (dpValue * density + (dpValue >= 0 ? 0.5f : -0.5f));
    }
}
