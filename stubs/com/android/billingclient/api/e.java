/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * The parameters of a purchase flow: the product and an optional account id.
 */
package com.android.billingclient.api;

public class e {
    private h skuDetails;
    private String accountId;

    private e() {
    }

    public static a i() {
        return new a();
    }

    public static class a {
        private final e params = new e();

        public a a(h skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public a a(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public e a() {
            return params;
        }
    }
}
