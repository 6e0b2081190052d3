/*
 * Holds the single subscription SKU that the purchase screen asks details for.
 */
package com.velderia.interceptor.subscription;

import java.util.Collections;
import java.util.List;

class SubscriptionSkus {
    static final List<String> subscriptionSkus = Collections.singletonList("subscription.monthly");
}
