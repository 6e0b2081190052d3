/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * The billing client. It answers as the store does for a user who has not paid: connecting
 * succeeds, subscriptions are supported, the purchase list is empty, product details come from the
 * catalogue held here (empty unless a test adds a product) and a purchase flow never completes with
 * response 0. Callbacks are posted to the main looper, so they never arrive inside the call that
 * asked for them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b {
    /**
     * Response code for a flow the user left; a purchase flow always ends with it.
     */
    private static final int USER_CANCELED = 1;

    private static final List<h> catalogue = new ArrayList<>();
    private static final List<f> storedPurchases = new ArrayList<>();

    private final g purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private b(g purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static a a(Context context) {
        return new a();
    }

    /**
     * For tests only: adds a subscription product to the catalogue. Nothing in the app calls it.
     */
    public static synchronized void addProduct(String sku, String title, String price, String description) {
        catalogue.add(new h(sku, title, price, description));
    }

    /**
     * For tests only: adds a purchase to the purchase list. Nothing in the app calls it.
     */
    public static synchronized void addPurchase(String sku, boolean autoRenewing, String originalJson, String signature) {
        storedPurchases.add(new f(sku, autoRenewing, originalJson, signature));
    }

    /**
     * For tests only: empties the catalogue and the purchase list. Nothing in the app calls it.
     */
    public static synchronized void reset() {
        catalogue.clear();
        storedPurchases.clear();
    }

    /**
     * Starts connecting; the listener later gets 0 and the client is then ready.
     */
    public void a(final d listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.a(0);
            }
        });
    }

    public boolean a() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    /**
     * Every feature, subscriptions included, is supported.
     */
    public int a(String feature) {
        return 0;
    }

    /**
     * Answers at once, as the store does, with the purchases a test has added (none otherwise).
     */
    public f.a b(String skuType) {
        synchronized (b.class) {
            return new f.a(0, new ArrayList<>(storedPurchases));
        }
    }

    /**
     * The listener later gets 0 and the catalogue's products whose ids were asked for.
     */
    public void a(i params, final j listener) {
        final List<h> found = new ArrayList<>();
        synchronized (b.class) {
            for (h product : catalogue) {
                if (params.skus.contains(product.a())) {
                    found.add(product);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(0, found);
            }
        });
    }

    /**
     * No purchase is made: the purchases listener later gets USER_CANCELED and no list.
     */
    public int a(Activity activity, e params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.a(USER_CANCELED, null);
            }
        });
        return USER_CANCELED;
    }

    /**
     * Builds the client.
     */
    public static class a {
        private g listener;

        public a a(g listener) {
            this.listener = listener;
            return this;
        }

        public b a() {
            return new b(listener);
        }
    }
}
