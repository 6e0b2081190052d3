/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * One purchase: product id, auto-renewing flag, the signed data and its signature.
 */
package com.android.billingclient.api;

import java.util.List;

public class f {
    private final String sku;
    private final boolean autoRenewing;
    private final String originalJson;
    private final String signature;

    f(String sku, boolean autoRenewing, String originalJson, String signature) {
        this.sku = sku;
        this.autoRenewing = autoRenewing;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String a() {
        return sku;
    }

    public boolean c() {
        return autoRenewing;
    }

    public String d() {
        return originalJson;
    }

    public String e() {
        return signature;
    }

    /**
     * The answer to a purchase list query: a response code and the purchases.
     */
    public static class a {
        private final int responseCode;
        private final List<f> purchases;

        a(int responseCode, List<f> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int a() {
            return responseCode;
        }

        public List<f> b() {
            return purchases;
        }
    }
}
