/*
 * Null-tolerant accessors for a Request: each returns null for a null request instead of throwing.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.RequestLine;

public class RequestUtils extends HeaderUtils {

    public static RequestLine getRequestLine(Request request) {
        return request == null ? null : request.getRequestLine();
    }

    public static String getUserAgent(Request request) {
        return request == null ? null : getHeader(request, "User-Agent");
    }

}
