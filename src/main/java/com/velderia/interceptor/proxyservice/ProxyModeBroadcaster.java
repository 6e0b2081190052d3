/*
 * Sends and subscribes to an in-process PROXY_MODE_CHANGED broadcast through
 * LocalBroadcastManager, so HttpProxyService can tell registered receivers that the mode changed.
 * The intent carries no extras.
 */
package com.velderia.interceptor.proxyservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class ProxyModeBroadcaster {
    private final LocalBroadcastManager broadcastManager;

    public ProxyModeBroadcaster(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void sendModeChanged() {
        final Intent intent = new Intent("PROXY_MODE_CHANGED");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The action string must match the one sent above; changing one side alone means registered
     * receivers never fire. A receiver must be unregistered with the same instance.
     */
    public void registerModeReceiver(BroadcastReceiver receiver) {
        broadcastManager.registerReceiver(receiver, new IntentFilter("PROXY_MODE_CHANGED"));
    }

    public void unregisterModeReceiver(BroadcastReceiver receiver) {
        broadcastManager.unregisterReceiver(receiver);
    }
}
