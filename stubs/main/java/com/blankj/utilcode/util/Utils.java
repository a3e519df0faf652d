package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the utility library's Utils: its only served version lacks init(Context) and needs
 * libraries that no registry here serves. It keeps the application that init is given.
 */
public final class Utils {

    private static Application app;

    private Utils() {
    }

    public static void init(Context context) {
        if (context != null) {
            app = (Application) context.getApplicationContext();
        }
    }

    public static Application getApp() {
        return app;
    }
}
