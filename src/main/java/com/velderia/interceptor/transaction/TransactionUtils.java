/*
 * Null-safe chain from a transaction to its target host: transaction, then request line, then
 * RequestTarget through RequestLineUtils, then host. A null at any step, such as a missing
 * transaction or request, makes getRequestTarget and getTargetName return null.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.RequestLine;
import com.velderia.util.net.http.core.RequestLineUtils;
import com.velderia.interceptor.license.RequestTarget;

public class TransactionUtils {

    public static RequestLine getRequestLine(TransactionInfo transaction) {
        return transaction == null ? null : RequestUtils.getRequestLine(transaction.getRequest());
    }

    public static RequestTarget getRequestTarget(TransactionInfo transaction) {
        RequestLine requestLine = getRequestLine(transaction);
        return requestLine == null ? null : RequestLineUtils.toRequestTarget(requestLine);
    }

    public static String getTargetName(TransactionInfo transaction) {
        RequestTarget target = getRequestTarget(transaction);
        return target == null ? null : target.host;
    }
}
