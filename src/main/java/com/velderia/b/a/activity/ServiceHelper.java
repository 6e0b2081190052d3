/*
 * Checks whether a given service component is currently started, using the ActivityManager
 * inherited from SystemServices.
 */
package com.velderia.b.a.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velderia.b.a.service.SystemServices;

public class ServiceHelper extends SystemServices {

    /**
     * @return {@code true} if service has started and is running
     */
    public static boolean isServiceRunning(Context context, ComponentName component) {
        if (component != null) {
            for (ActivityManager.RunningServiceInfo service : getActivityManager(context).getRunningServices(Integer.MAX_VALUE)) {
                // Both checks are needed: a service that is only bound, not started, is listed but
                // yields false.
                if (component.equals(service.service) && service.started) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Intent intent) {
        // Uses only the intent's explicit component; an implicit intent has no component and so
        // gives false.
        return intent == null ? false : isServiceRunning(context, intent.getComponent());
    }

}
