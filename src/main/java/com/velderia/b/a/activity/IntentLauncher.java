/*
 * Starts an activity and reports whether it started instead of throwing. A null intent or an
 * ActivityNotFoundException both give false, while any other exception from startActivity still
 * reaches the caller.
 */
package com.velderia.b.a.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Wrapper for launching intents.
 */
public class IntentLauncher {

    public static boolean startActivitySafely(Activity activity, Intent intent) {
        boolean activityStarted = false;
        if (intent != null) {
            try {
                activity.startActivity(intent);
                activityStarted = true;
            }
            catch (ActivityNotFoundException e) {
            }
        }
        return activityStarted;
    }

}
