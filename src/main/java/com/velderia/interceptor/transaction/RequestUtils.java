package com.velderia.interceptor.transaction;

import com.velderia.a.a.a.a.ah;

public class RequestUtils extends HeaderUtils {

    public static ah getRequestLine(Request request) {
        return request == null ? null : request.getRequestLine();
    }

    /**
     * Null request gives null; otherwise the User-Agent header value, or null.
     */
    public static String getUserAgent(Request request) {
        return request == null ? null : getHeader(request, "User-Agent");
    }

}
