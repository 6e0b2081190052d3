/*
 * Configures the support action bar of an AppCompat activity: it enables the home-as-up arrow and
 * sets the title from a string resource or from literal text.
 */
package com.velderia.b.a.dialog;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class ToolbarUtils {

    /**
     * All three helpers do nothing when activity.getSupportActionBar() returns null, so callers
     * need no null check.
     */
    public static void enableHomeUp(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void setTitleResource(AppCompatActivity activity, int resId) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The int is resolved by the action bar as a string resource, unlike setTitleText,
            // which shows the text as given.
            actionBar.setTitle(resId);
        }
    }

    public static void setTitleText(AppCompatActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

}
