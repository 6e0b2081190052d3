package com.velderia.interceptor.transaction;

public class HeaderUtils {

    /**
     * Name lookup is left to the core HeaderUtils. The message itself must not be null.
     */
    public static String getHeader(HeaderHolder message, String headerName) {
        return com.velderia.util.net.http.core.HeaderUtils.getHeaderValue(message.getHeaders(), headerName);
    }
}
