// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows text as a long toast; from any thread, the toast is shown on the main thread. */
    public static void showLong(final CharSequence text) {
        if (text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    private static void show(CharSequence text) {
        // Unlike the library, the last toast isn't cancelled.
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG).show();
    }
}
