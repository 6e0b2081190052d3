/*
 * Immutable outcome of a license check: whether it is licensed, whether a retry makes sense, and a
 * message. create derives licensed and retryable from the status alone: only LICENSED counts as
 * licensed and has its message dropped, and every other status is marked retryable.
 */
package com.velderia.interceptor.license;

import android.content.Context;

public final class LicenseResult
{
    public final boolean licensed;
    public final boolean retryable;
    public final String message;

    public static final class Builder
    {
        private Context context = null;
        private LicenseStatus status = null;
        private Boolean licensedFlag  = null;
        private String reason = null;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setStatus(LicenseStatus status, boolean licensed)
        {
            this.status = status;
            this.licensedFlag = licensed;
            return this;
        }

        public Builder setReason(String reason)
        {
            this.reason = reason;
            return this;
        }

        /**
         * Call setStatus first: licensedFlag is a Boolean unboxed into create, so a null flag
         * throws NullPointerException.
         */
        public LicenseResult build()
        {
            return LicenseResult.create(status, licensedFlag, reason);
        }
    }

    private LicenseResult(boolean licensed, String message, boolean retryable)
    {
        this.licensed = licensed;
        this.message = message;
        this.retryable = retryable;
    }

    /**
     * Example: NOT_LICENSED with message "expired" gives licensed=false, retryable=true and
     * message "expired"; LICENSED gives licensed=true, retryable=false and a null message.
     */
    public static LicenseResult create(LicenseStatus status, boolean licensedFlag, String message)
    {
        boolean licensed = status == LicenseStatus.LICENSED;
        if (licensed)
        {
            message = null;
        }
        boolean retryable = !licensed;
        return new LicenseResult(licensed, message, retryable);
    }
}
