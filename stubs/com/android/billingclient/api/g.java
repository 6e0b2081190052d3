/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * Hears the outcome of a purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface g {
    void a(int responseCode, List<f> purchases);
}
