// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    /**
     * A fixed tag here, unlike utilcode, which takes the tag from the calling class.
     */
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    /** Logs the arguments at error level, separated by spaces. */
    public static void e(Object... contents) {
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(contents[i]);
            }
        }
        Log.e(TAG, sb.toString());
    }
}
