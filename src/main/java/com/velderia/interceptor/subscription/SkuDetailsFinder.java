/*
 * Scans the list in order and returns the first SKU details entry whose a() equals skuName. It
 * returns null when none matches or when skuName is null.
 */
package com.velderia.interceptor.subscription;

import java.util.List;

public class SkuDetailsFinder {
    public static com.android.billingclient.api.h findSkuDetails(List<com.android.billingclient.api.h> skuDetailsList,
                                            String skuName) {
        com.android.billingclient.api.h result = null;
        if (skuName != null) {
            for (com.android.billingclient.api.h skuDetails : skuDetailsList) {
                if (skuName.equals(skuDetails.a())) {
                    result = skuDetails;
                    break;
                }
            }
        }

        return result;
    }
}
