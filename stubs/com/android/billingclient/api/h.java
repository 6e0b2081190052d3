/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * One product's details: id, price, title and description.
 */
package com.android.billingclient.api;

public class h {
    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    h(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String a() {
        return sku;
    }

    public String c() {
        return price;
    }

    public String d() {
        return title;
    }

    public String e() {
        return description;
    }
}
