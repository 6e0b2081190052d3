/*
 * Declares three callbacks, each given an int code, for licence outcomes.
 */
package com.velderia.interceptor.verification;

public interface LicenseListener {
    void onLicenseSuccess(int responseCode);
    void onLicenseError(int errorCode);
    void onVerificationError(int errorCode);
}
