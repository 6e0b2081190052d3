/*
 * Runs one license check per checkLicense call by building a BillingHelper on the main looper.
 * After setup it queries "subs" purchases, disposes the helper and reports through the callback. A
 * setup or query failure calls unbindProxy, no "subscription.monthly" purchase calls bindProxy,
 * and a matching purchase calls onLicensed with purchase.c(). While a helper exists, further
 * checkLicense calls do nothing, and cancel disposes it.
 */
package com.velderia.interceptor.subscription;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velderia.util.android.log.LogTag;

import java.util.List;

public final class BillingLicenseChecker implements LicenseChecker {
    private static final LogTag logger = LogTag.forClass(BillingLicenseChecker.class);
    private final Context context;
    private final LicenseCallback callback;
    private BillingHelper billingHelper;
    private final Handler handler;
    private boolean lastResultLicensed;

    public BillingLicenseChecker(Context context, LicenseCallback callback) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
        // Starts as true and is overwritten by each completed check.
        lastResultLicensed = true;
        billingHelper = null;
    }

    private void createBillingHelper() {
        billingHelper = new BillingHelper(context, new BillingHelper.SubscriptionListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                // A null helper means cancel ran after the setup began, so this stale result is
                // dropped.
                if (billingHelper == null) {
                    return;
                }

                if (responseCode != 0) {
                    disposeBillingHelper();
                    lastResultLicensed = false;
                    callback.unbindProxy();
                } else {
                    billingHelper.queryPurchases("subs");
                }
            }

            @Override
            public void onPurchasesQueried(int responseCode, List<com.android.billingclient.api.f> purchases) {
                // Disposing first lets the next checkLicense build a fresh helper and keeps a
                // cancelled helper from being reused.
                disposeBillingHelper();

                final boolean successful = responseCode == 0;
                if (!successful) {
                    lastResultLicensed = false;
                    callback.unbindProxy();
                } else {
                    final com.android.billingclient.api.f purchase = PurchaseFinder.findPurchase(purchases, "subscription.monthly");
                    if (purchase == null) {
                        lastResultLicensed = false;
                        callback.bindProxy();
                    } else {
                        lastResultLicensed = true;
                        callback.onLicensed(purchase.c());
                    }
                }
            }

            @Override
            public void onPurchaseUpdated(int responseCode, List<com.android.billingclient.api.f> purchases) {
            }
        });
    }

    private void disposeBillingHelper() {
        if (billingHelper != null) {
            billingHelper.disconnect();
            billingHelper = null;
        }
    }

    @Override
    public void checkLicense() {
        if (billingHelper == null) {
            // The helper is built in a Runnable posted to the main looper, so the field stays null
            // until it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    createBillingHelper();
                }
            });
        }
    }

    @Override
    public void cancel() {
        disposeBillingHelper();
    }
}
