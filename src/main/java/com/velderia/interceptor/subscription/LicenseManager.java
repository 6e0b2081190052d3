/*
 * Keeps the outcome of the latest license check in public fields that the UI reads, and passes
 * each result on to its owner's callback. The fields start as VERIFICATION_RETRY and false.
 * bindProxy sets NOT_LICENSED, unbindProxy sets VERIFICATION_ERROR, and onLicensed sets LICENSED
 * with licensed taken from its argument. After stop, the callback and checker are gone, so
 * startChecking does nothing and results are not forwarded.
 */
package com.velderia.interceptor.subscription;

import android.content.Context;

import com.velderia.util.android.log.LogTag;
import com.velderia.interceptor.license.LicenseStatus;

public final class LicenseManager implements LicenseChecker.LicenseCallback {
    private static final LogTag logger = LogTag.forClass(LicenseManager.class);
    private LicenseChecker checker;
    private LicenseChecker.LicenseCallback callback;

    public LicenseStatus licenseStatus;
    public boolean licensed;

    public LicenseManager(Context context, LicenseChecker.LicenseCallback callback) {
        this.checker = new BillingLicenseChecker(context, this);
        this.licenseStatus = LicenseStatus.VERIFICATION_RETRY;
        this.licensed = false;
        this.callback = callback;
    }

    public void startChecking() {
        if (checker != null) {
            checker.checkLicense();
        }
    }

    public void stop() {
        callback = null;
        if (checker != null) {
            checker.cancel();
            checker = null;
        }
    }

    @Override
    public void bindProxy() {
        licenseStatus = LicenseStatus.NOT_LICENSED;
        licensed = false;
        if (callback != null) {
            callback.bindProxy();
        }
    }

    @Override
    public void unbindProxy() {
        licenseStatus = LicenseStatus.VERIFICATION_ERROR;
        licensed = false;
        if (callback != null) {
            callback.unbindProxy();
        }
    }

    @Override
    public void onLicensed(boolean autoRenewing) {
        licenseStatus = LicenseStatus.LICENSED;
        // licensed follows the flag passed in, so LICENSED can coexist with licensed false.
        licensed = autoRenewing;
        if (callback != null) {
            callback.onLicensed(autoRenewing);
        }
    }
}
