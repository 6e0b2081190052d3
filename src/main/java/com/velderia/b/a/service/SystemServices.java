/*
 * Looks up system services by casting Context.getSystemService results to their manager types,
 * doing a fresh lookup on each call with nothing cached. ServiceHelper extends this class to reach
 * getActivityManager directly.
 */
package com.velderia.b.a.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.velderia.log.LogFactory;

import java.util.logging.Logger;

/**
 * Convenience class for accessing system services.
 *
 */
public class SystemServices {

    private static final Logger logger = LogFactory.getLogger(SystemServices.class);

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
