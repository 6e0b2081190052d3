/*
 * Base activity that stays bound to the HTTP proxy service while it is started and passes service
 * events to subclass hooks. onCreate prepares the service intent and a registrar for the
 * proxy-mode broadcast. onStart registers the receiver and binds, and onStop unbinds and
 * unregisters. onDestroy unbinds too, which the bound flag turns into a no-op when onStop already
 * did it. proxyService is non-null only between onServiceConnected and a disconnect or unbind, so
 * subclasses should use it only from onProxyConnected onward.
 */
package com.velderia.interceptor.handler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.velderia.util.android.log.LogTag;
import com.velderia.interceptor.proxyservice.HttpProxyService;
import com.velderia.interceptor.proxyservice.ProxyModeBroadcaster;

public abstract class ProxyActivity extends android.support.v7.app.AppCompatActivity implements ServiceConnection {

    private static final LogTag logger = LogTag.forClass(ProxyActivity.class);

    protected Intent proxyIntent;
    protected HttpProxyService proxyService;
    private ProxyModeBroadcaster receiverRegistrar;
    private boolean bound;

    private final BroadcastReceiver proxyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast the registrar delivers counts as a change; the intent's contents are
            // not read.
            ProxyActivity.this.onProxyChanged();
        }
    };

    private void bindProxy() {
        if (!bound) {
            // Flag 0 leaves out BIND_AUTO_CREATE, so the activity never starts the service itself,
            // and onServiceConnected fires only once the service is running.
            bindService(proxyIntent, this, 0);
            bound = true;
        }
    }

    private void unbindProxy() {
        if (bound) {
            unbindService(this);
            // Cleared here because Android does not call onServiceDisconnected after an explicit
            // unbind.
            proxyService = null;
            bound = false;
        }
    }

    protected void onProxyConnected() {
    }

    protected void onProxyDisconnected() {
    }

    protected void onProxyChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        proxyService = null;
        bound = false;
        proxyIntent = HttpProxyService.newIntent(this);
        receiverRegistrar = new ProxyModeBroadcaster(this);
    }

    @Override
    protected void onDestroy() {
        unbindProxy();
        super.onDestroy();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.proxyService = HttpProxyService.fromBinder(service);
        onProxyConnected();
    }

    // Rebind right away so the activity reconnects when the service comes back.
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.proxyService = null;
        // bound is cleared first so that bindProxy's guard lets the new bind go through.
        this.bound = false;
        bindProxy();
        onProxyDisconnected();
    }

    @Override
    protected void onStart() {
        super.onStart();

        receiverRegistrar.registerModeReceiver(proxyReceiver);
        bindProxy();
    }

    @Override
    protected void onStop() {
        unbindProxy();
        receiverRegistrar.unregisterModeReceiver(proxyReceiver);

        super.onStop();
    }

}
