/*
 * Declares a single no-argument cancel() method with no result.
 */
package com.velderia.interceptor.verification;

public interface LicenseRefresher {
    void cancel();
}
