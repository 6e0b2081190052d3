/*
 * Reads bundle values while accepting a null bundle, which gives false, the given default or null.
 */
package com.velderia.b.a.bundle;

import android.os.Bundle;

/**
 * Utility class for the basic operations related to {@link android.os.Bundle}.
 *
 */
public class BundleUtils {

    public static boolean containsKey(Bundle bundle, String key) {
        return bundle == null ? false : bundle.containsKey(key);
    }

    public static boolean getBooleanOr(Bundle bundle, String key, boolean defaultValue) {
        return bundle == null ? defaultValue : bundle.getBoolean(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSerializable(Bundle bundle, String key) {
        // The cast is unchecked, so a stored value of another type surfaces as ClassCastException
        // where the caller assigns the result.
        return bundle == null ? null : (T) bundle.getSerializable(key);
    }

}
