package com.velderia.common.android.net;

import android.content.Context;

/**
 * The HTTP proxy the device is set to use, as Android publishes it to each app in the
 * http.proxyHost and http.proxyPort system properties.
 */
public class ProxySettings {

    /**
     * Returns null when no proxy is set.
     */
    public static String getHost(Context context) {
        return System.getProperty("http.proxyHost");
    }

    /**
     * Returns -1 when no proxy port is set.
     */
    public static int getPort(Context context) {
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
