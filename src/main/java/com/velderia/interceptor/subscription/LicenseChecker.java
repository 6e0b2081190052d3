/*
 * Defines a license check that can be started and cancelled and that reports its outcome through
 * one of three callbacks.
 */
package com.velderia.interceptor.subscription;

public interface LicenseChecker {
    interface LicenseCallback {
        void onLicensed(boolean autoRenewing);
        void bindProxy();
        void unbindProxy();
    }

    void checkLicense();
    void cancel();
}
