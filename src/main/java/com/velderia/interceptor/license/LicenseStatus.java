/*
 * Check outcomes; LicenseResult treats only LICENSED as licensed and all others as retryable.
 */
package com.velderia.interceptor.license;

public enum LicenseStatus
{
    VERIFICATION_RETRY,
    LICENSED,
    NOT_LICENSED,
    VERIFICATION_ERROR
}
