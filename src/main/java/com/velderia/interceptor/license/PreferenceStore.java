/*
 * Opens the private "service_pref" preference file and writes or removes single string entries in
 * it.
 */
package com.velderia.interceptor.license;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
    private static final String PREFERENCES_NAME = "service_pref";

    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value deletes the key instead of storing it. commit writes synchronously on the
     * calling thread, unlike apply.
     */
    public static void putOrRemove(SharedPreferences preferences, String key, String value)
    {
        final SharedPreferences.Editor editor = preferences.edit();
        if (value == null)
        {
            editor.remove(key);
        }
        else
        {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
