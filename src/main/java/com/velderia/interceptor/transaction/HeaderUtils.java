package com.velderia.interceptor.transaction;

public class HeaderUtils {

    /**
     * Name lookup is left to HttpHeaders. The message itself must not be null.
     */
    public static String getHeader(HeaderHolder message, String headerName) {
        return com.velderia.common.net.http.util.HttpHeaders.getHeaderValue(message.getHeaders(), headerName);
    }
}
