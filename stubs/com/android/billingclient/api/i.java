/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * The parameters of a product details query: the product ids and the product type.
 */
package com.android.billingclient.api;

import java.util.List;

public class i {
    List<String> skus;
    String skuType;

    private i() {
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private final i params = new i();

        public a a(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public a a(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public i a() {
            return params;
        }
    }
}
