/*
 * Wraps the billing client for subscription purchases. The constructor connects at once and
 * reports the outcome to the listener's onSetupFinished, with 0 for success. Purchase queries, SKU
 * queries and the purchase flow all go through runWhenConnected, which runs the work directly
 * while setupComplete is true and otherwise reconnects first. A purchase is passed on only when
 * SignatureVerifier accepts it against the embedded public key. Results reach the
 * SubscriptionListener with a non-null list only when the code is 0.
 */
package com.velderia.interceptor.subscription;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.j;
import com.velderia.interceptor.crypto.StringCipher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BillingHelper implements com.android.billingclient.api.g {
    private final Context context;
    private final SubscriptionListener listener;
    private com.android.billingclient.api.b billingClient;
    /**
     * Set to true only when the connection callback reports code 0, and reset to false by the
     * client's no-argument callback.
     */
    private boolean setupComplete;
    private final List<com.android.billingclient.api.f> purchases = new ArrayList<>();
    /**
     * Stays -1 until the first connection result arrives, then holds the code of the most recent
     * one.
     */
    private int lastResponseCode = -1;

    /**
     * Decrypted once, when the class loads, and used for every signature check.
     */
    private static final String publicKey = StringCipher.decrypt("MIMDITQIAA4ij0KN+wAPDhEUEhCWFBkXKJsbER6fHx4gpsyxKS8Ii57+7d1rfkF/MhsNRQcUIchrnViMVvBE1nFS/Ycgt7gsdbcTVDI+wPZMR3PqrAhPkaR+6SKQ3gZIXdhaC3tsVcJ20mSa3asxw5SEWBCtTCcV84r7WGPKbiOQYBKeo9A/d+RT9t6i56sDauDGasPtHWTNMRyGOQGWxeVu0kUL9u4OMcsS0PL1EbGbb2BCyeLH7Yv/KHrO5UykCSt4T23I7D+F58AmfCDqGy3e7HpLPZW0uLwXCM5hDaU/8Z+Iq+mrI7aMDj4Jt76fTdjxISZ/qhxXzuS5HW7qjLP+iCJRI/p4wBd0HfuakNr7wvxYAIovJdCJPNIJvLTiLSMhIiQk");

    public BillingHelper(Context context, SubscriptionListener listener) {
        this.context = context;
        this.listener = listener;

        // Registers this object with the builder; its a(int, List) override receives the update
        // results.
        billingClient = com.android.billingclient.api.b.a(context).a(this).a();
        // A successful connection reports onSetupFinished(0); a failed one reports onSetupFinished
        // with the failing code.
        connectBillingClient(
                new Runnable() {
                    @Override
                    public void run() {
                        BillingHelper.this.listener.onSetupFinished(0);
                    }
                },

                new ErrorCallback() {
                    @Override
                    public void onError(int responseCode) {
                        BillingHelper.this.listener.onSetupFinished(responseCode);
                    }
                }
        );
    }

    /**
     * An IOException from decoding the key counts as an invalid signature, so an unusable key
     * rejects every purchase.
     */
    private boolean isSignatureValid(String signedData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isValidPurchase(com.android.billingclient.api.f purchaseData) {
        // Passes d() as the signed data and e() as the signature.
        return isSignatureValid(purchaseData.d(), purchaseData.e());
    }

    private List<com.android.billingclient.api.f> filterValidPurchases(List<com.android.billingclient.api.f> purchases) {
        // Keeps the input order and drops entries that fail the check; an empty input gives an
        // empty list.
        final List<com.android.billingclient.api.f> result = new ArrayList<>(purchases.size());
        for (com.android.billingclient.api.f purchase : purchases) {
            if (isValidPurchase(purchase)) {
                result.add(purchase);
            }
        }

        return result;
    }

    private void addValidPurchase(com.android.billingclient.api.f purchaseData) {
        if (isSignatureValid(purchaseData.d(), purchaseData.e())) {
            purchases.add(purchaseData);
        }
    }

    private void connectBillingClient(final Runnable onConnect, final ErrorCallback onError) {
        billingClient.a(new com.android.billingclient.api.d() {
            @Override
            public void a() {
                // Resetting here makes the next runWhenConnected reconnect instead of using the
                // client directly.
                setupComplete = false;
                lastResponseCode = -1;
            }

            @Override
            public void a(int responseCode) {
                if (responseCode == 0) {
                    setupComplete = true;
                    if (onConnect != null) onConnect.run();
                } else {
                    if (onError != null) onError.onError(responseCode);
                }

                // Set after the callbacks run, so a callback that reads getLastResponseCode still
                // sees the previous value, which is -1 on the first connection.
                lastResponseCode = responseCode;
            }
        });
    }

    /**
     * If no connection exists yet, r runs only after the client reports code 0; any other code
     * goes to onError instead.
     */
    private void runWhenConnected(Runnable r, ErrorCallback onError) {
        if (setupComplete) {
            r.run();
        } else {
            connectBillingClient(r, onError);
        }
    }

    public void disconnect() {
        // The field is nulled only when billingClient.a() is true; queryPurchases checks for that
        // null before doing work.
        if (billingClient != null && billingClient.a()) {
            billingClient.b();
            billingClient = null;
        }
    }

    @Override
    public void a(int responseCode, List<com.android.billingclient.api.f> purchases) {
        // On success each incoming entry that passes the check is appended to the purchases field,
        // and the whole accumulated list is passed on; on failure the listener gets null.
        if (responseCode == 0) {
            for (com.android.billingclient.api.f purchase : purchases) {
                addValidPurchase(purchase);
            }

            this.listener.onPurchaseUpdated(responseCode, this.purchases);
        } else {
            this.listener.onPurchaseUpdated(responseCode, null);
        }
    }

    public void launchPurchaseFlow(final Activity activity, final com.android.billingclient.api.h skuDetails) {
        launchPurchaseFlowForAccount(activity, skuDetails, null);
    }

    public void launchPurchaseFlowForAccount(final Activity activity, final com.android.billingclient.api.h skuDetails,
                                             final String accountId) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // accountId is null when the call comes through launchPurchaseFlow.
                final com.android.billingclient.api.e purchaseParams = com.android.billingclient.api.e.i()
                        .a(skuDetails)
                        .a(accountId)
                        .a();

                billingClient.a(activity, purchaseParams);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int responseCode) {
                BillingHelper.this.listener.onPurchaseUpdated(responseCode, null);
            }
        });
    }

    public void queryPurchases(final String skuType) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The helper may have been disconnected between scheduling this work and running
                // it.
                if (billingClient == null) {
                    return;
                }

                // Two checks run in turn, first billingClient.a and then the "subs" query; the
                // first nonzero code is reported with a null list.
                int responseCode = billingClient.a("subscriptions");
                if (responseCode != 0) {
                    listener.onPurchasesQueried(responseCode, null);
                    return;
                }

                final com.android.billingclient.api.f.a purchasesResult = billingClient.b("subs");
                responseCode = purchasesResult.a();
                if (responseCode != 0) {
                    listener.onPurchasesQueried(responseCode, null);
                    return;
                }

                // Only purchases whose signatures verify reach the listener.
                final List<com.android.billingclient.api.f> validPurchases = filterValidPurchases(purchasesResult.b());
                listener.onPurchasesQueried(responseCode, validPurchases);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int responseCode) {
                listener.onPurchasesQueried(responseCode, null);
            }
        });
    }

    public void querySkuDetails(final String skuType, final List<String> skus, final j listenerForSkus) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                final com.android.billingclient.api.i.a params = com.android.billingclient.api.i.c();
                params.a(skus).a(skuType);
                billingClient.a(params.a(),
                        new j() {
                            @Override
                            public void a(int responseCode, List<com.android.billingclient.api.h> skuDetailsList) {
                                // Forwards the code and list unchanged; a connection failure gives
                                // the same listener the code and a null list.
                                listenerForSkus.a(responseCode, skuDetailsList);
                            }
                        }
                );
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int responseCode) {
                listenerForSkus.a(responseCode, null);
            }
        });
    }

    public int getLastResponseCode() {
        return lastResponseCode;
    }

    private interface ErrorCallback {
        void onError(int responseCode);
    }

    /**
     * In each callback a code of 0 comes with a list, and any other code comes with null.
     */
    public interface SubscriptionListener {
        void onSetupFinished(int responseCode);
        void onPurchasesQueried(int responseCode, List<com.android.billingclient.api.f> purchases);
        void onPurchaseUpdated(int responseCode, List<com.android.billingclient.api.f> purchases);
    }
}
