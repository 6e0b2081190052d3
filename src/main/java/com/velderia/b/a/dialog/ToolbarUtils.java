package com.velderia.b.a.dialog;

import android.support.v7.app.a;
import android.support.v7.app.c;

public class ToolbarUtils {

    /**
     * All three helpers do nothing when activity.g() returns null, so callers need no null check.
     */
    public static void enableHomeUp(c activity) {
        a actionBar = activity.g();
        if (actionBar != null) {
            actionBar.a(true);
        }
    }

    public static void setTitleResource(c activity, int resId) {
        a actionBar = activity.g();
        if (actionBar != null) {
            actionBar.a(resId);
        }
    }

    public static void setTitleText(c activity, String title) {
        a actionBar = activity.g();
        if (actionBar != null) {
            actionBar.a(title);
        }
    }

}
