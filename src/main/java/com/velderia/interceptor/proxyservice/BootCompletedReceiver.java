/*
 * Launches the HTTP proxy service after a boot broadcast; any other action is ignored.
 */
package com.velderia.interceptor.proxyservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velderia.util.android.log.LogTag;
import com.velderia.b.a.service.pm.PackageUtils;

public final class BootCompletedReceiver extends BroadcastReceiver {
    private static final LogTag LOG = LogTag.forClass(BootCompletedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // A null package manager skips the package lookup and still starts the service.
            final PackageManager packageManager = context.getPackageManager();
            /* Start only when the com.velderia.interceptor2 package is not installed. */
            if (packageManager == null || PackageUtils.getApplicationInfo(packageManager, "com.velderia.interceptor2", 0) == null) {
                // From Android 8.0 a receiver must use startForegroundService, and the service
                // must then call startForeground promptly, which HttpProxyService does in
                // onStartCommand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(HttpProxyService.newIntent(context));
                } else {
                    context.startService(HttpProxyService.newIntent(context));
                }
            }
        }
    }
}
