/*
 * Scans the purchases in order and returns the first one whose a() equals skuName. It returns null
 * when none matches or when skuName is null, and in the null case the iterable is not read.
 */
package com.velderia.interceptor.subscription;

public class PurchaseFinder {
    public static com.android.billingclient.api.f findPurchase(Iterable<com.android.billingclient.api.f> purchases, String skuName) {
        com.android.billingclient.api.f result = null;
        if (skuName != null) {
            for (com.android.billingclient.api.f purchase : purchases) {
                if (skuName.equals(purchase.a())) {
                    result = purchase;
                    break;
                }
            }
        }

        return result;
    }
}
