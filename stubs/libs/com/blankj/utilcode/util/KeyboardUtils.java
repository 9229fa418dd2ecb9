// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager imm() {
        return (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = imm();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    /** Focuses view and asks the input method to show the keyboard for it. */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = imm();
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }
}
