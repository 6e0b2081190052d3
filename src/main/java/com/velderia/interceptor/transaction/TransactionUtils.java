package com.velderia.interceptor.transaction;

import com.velderia.a.a.a.a.ah;
import com.velderia.util.net.http.core.RequestLineUtils;
import com.velderia.interceptor.license.RequestTarget;

/**
 * Every step passes null through, so a null transaction, request or request line yields null.
 */
public class TransactionUtils {

    public static ah getRequestLine(TransactionInfo transaction) {
        return transaction == null ? null : RequestUtils.getRequestLine(transaction.getRequest());
    }

    public static RequestTarget getParsedRequest(TransactionInfo transaction) {
        ah requestLine = getRequestLine(transaction);
        return requestLine == null ? null : RequestLineUtils.toUri(requestLine);
    }

    /**
     * Host of the parsed request target, or null when there is no target.
     */
    public static String getTargetName(TransactionInfo transaction) {
        RequestTarget target = getParsedRequest(transaction);
        return target == null ? null : target.host;
    }
}
