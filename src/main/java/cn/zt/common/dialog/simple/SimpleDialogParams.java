package cn.zt.common.dialog.simple;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;

/**
 * What a SimpleDialogBuilder is built from: its layout, the ids of its title and close views,
 * and the window settings.
 */
public class SimpleDialogParams {
    /**
     * Must name a layout when the params are passed to params(); it is inflated without a check.
     */
    int layout;
    /**
     * 0 means the layout has no title view.
     */
    int titleId;
    /**
     * 0 means the layout has no close view.
     */
    int closeId;
    boolean cancelable = true;
    boolean canceledOnTouchOutside = true;
    /**
     * 0 keeps the theme's window animations.
     */
    int windowAnimations;
    /** 0 keeps the default width, up to 1 is a share of the screen width, above 1 is dp. */
    float width;
    int gravity = Gravity.CENTER;

    public static class Builder {
        /**
         * params() returns this same instance, so builder calls made afterwards still change it.
         */
        private final SimpleDialogParams params = new SimpleDialogParams();

        public Builder layout(@LayoutRes int layout) {
            params.layout = layout;
            return this;
        }

        public Builder titleId(@IdRes int titleId) {
            params.titleId = titleId;
            return this;
        }

        public Builder closeId(@IdRes int closeId) {
            params.closeId = closeId;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder windowAnimations(@StyleRes int windowAnimations) {
            params.windowAnimations = windowAnimations;
            return this;
        }

        public Builder width(float width) {
            params.width = width;
            return this;
        }

        public Builder gravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public SimpleDialogParams params() {
            return params;
        }
    }
}
