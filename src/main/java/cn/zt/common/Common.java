package cn.zt.common;

import android.app.Application;

/**
 * Entry point of the common library: keeps the application for code that has no context at hand.
 */
public class Common {

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        // Null until init has been called.
        return app;
    }
}
