/*
 * A plain stand-in for the Play Billing library (a store service not served here), under the
 * shortened name its callers use. Only the members they call exist.
 *
 * Hears how connecting the billing client went.
 */
package com.android.billingclient.api;

public interface d {
    /**
     * The connection was lost.
     */
    void a();

    /**
     * Connecting ended with this response code; 0 means connected.
     */
    void a(int responseCode);
}
