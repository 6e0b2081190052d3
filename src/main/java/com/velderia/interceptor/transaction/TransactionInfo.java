/*
 * Read-only view of one recorded exchange, used by the formatters and utilities.
 */
package com.velderia.interceptor.transaction;

public interface TransactionInfo {

    Long getTimestamp();

    Request getRequest();

    Response getResponse();

    boolean isBlocked();

    String getError();

    Integer getUid();
}
