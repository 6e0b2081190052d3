/*
 * Builds intents for system settings screens, each flagged FLAG_ACTIVITY_NEW_TASK so it can be
 * started from a context that is not an activity. The data usage screen is addressed by an
 * explicit Settings component, so resolveDataUsageIntent returns that intent only when the
 * component resolves, and null otherwise.
 */
package com.velderia.b.a.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.velderia.b.a.service.pm.PackageUtils;

public class SettingsIntents {

    public static Intent wifiSettingsIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent resolveDataUsageIntent(PackageManager manager) {
        Intent resolveIntent = dataUsageSettingsIntent();
        if (!PackageUtils.canResolveIntent(manager, resolveIntent)) {
            resolveIntent = null;
        }
        return resolveIntent;
    }

    public static Intent apnSettingsIntent() {
        return new Intent(Settings.ACTION_APN_SETTINGS).putExtra("sub_id", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static Intent dataUsageSettingsIntent() {
        return new Intent()
                .setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

}
