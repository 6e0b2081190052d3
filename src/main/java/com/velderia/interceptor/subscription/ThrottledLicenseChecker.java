/*
 * Wraps another LicenseChecker and forwards checkLicense only when at least intervalMillis has
 * passed since the last forwarded call. cancel is always forwarded.
 */
package com.velderia.interceptor.subscription;

import com.velderia.util.android.log.LogTag;

public final class ThrottledLicenseChecker implements LicenseChecker {
    private static final LogTag logger = LogTag.forClass(ThrottledLicenseChecker.class);
    private final LicenseChecker delegate;
    private final long intervalMillis;
    private long lastCheckTime;

    public ThrottledLicenseChecker(LicenseChecker checker, long intervalMillis) {
        delegate = checker;
        this.intervalMillis = intervalMillis;
        // Zero makes the first check pass whenever the current time is at least intervalMillis.
        lastCheckTime = 0;
    }

    @Override
    public void checkLicense() {
        final long time = System.currentTimeMillis();
        // With a 60000 ms interval and a check at time t, a call at t+30000 is skipped and a call
        // at t+60000 is forwarded; skipped calls do not move lastCheckTime.
        if ((time - lastCheckTime) >= intervalMillis) {
            lastCheckTime = time;
            delegate.checkLicense();
        }
    }

    @Override
    public void cancel() {
        // The throttle is not reset, so a check right after cancel can still be skipped.
        delegate.cancel();
    }
}
