/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * Hears the answer to a product details query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void a(int responseCode, List<h> skuDetailsList);
}
