/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * The library's logging helper.
 */
package com.android.billingclient.a;

import android.util.Log;

public class a {
    /**
     * Logs a warning.
     */
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}
