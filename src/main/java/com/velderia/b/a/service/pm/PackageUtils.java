/*
 * Queries a PackageManager for application info, labels, icons, the packages sharing a uid, and
 * whether an intent resolves to an activity. Failed lookups return null or false instead of
 * throwing: a null package name, an unknown package or an unknown uid all lead to null. Label and
 * icon lookups go through getApplicationInfo, so they share its null handling.
 */
package com.velderia.b.a.service.pm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Utility class for accessing package managers.
 *
 */
public class PackageUtils {

    /**
     * Pairs a uid's name with the packages that share that uid; packageNames can be null when
     * getPackagesForUid finds none.
     */
    public static final class UidInfo {

        public final String name;
        public final String[] packageNames;

        public UidInfo(String name, String[] packageNames) {
            this.name = name;
            this.packageNames = packageNames;
        }

    }

    public static UidInfo getUidInfo(PackageManager manager, int uid) {
        UidInfo info = null;
        String name = manager == null ? null : manager.getNameForUid(uid);
        if (name != null) {
            info = new UidInfo(name, manager.getPackagesForUid(uid));
        }
        return info;
    }

    public static CharSequence getApplicationLabel(PackageManager manager, String packageName, int flags) {
        ApplicationInfo info = getApplicationInfo(manager, packageName, flags);
        return info == null ? null : manager.getApplicationLabel(info);
    }

    public static Drawable getApplicationIcon(PackageManager manager, String packageName, int flags) {
        ApplicationInfo info = getApplicationInfo(manager, packageName, flags);
        return info == null ? null : manager.getApplicationIcon(info);
    }

    public static ApplicationInfo getApplicationInfo(PackageManager manager, String packageName, int flags) {
        ApplicationInfo info = null;
        if (packageName != null) {
            try {
                info = manager.getApplicationInfo(packageName, flags);
            }
            catch (PackageManager.NameNotFoundException e) {
            }
        }
        return info;
    }

    public static String getPackageNameForUid(PackageManager manager, int uid) {
        String packageName = null;
        if (manager != null) {
            String[] packages = manager.getPackagesForUid(uid);
            // A uid can map to several packages; the first one listed is returned, and a null or
            // empty array gives null.
            if (packages != null && packages.length > 0) {
                packageName = packages[0];
            }
        }
        return packageName;
    }

    public static boolean canResolveIntent(PackageManager manager, Intent intent) {
        // Resolves with no flags, so true means at least one activity matches the intent.
        return intent == null ? false : manager.resolveActivity(intent, 0) != null;
    }

}
