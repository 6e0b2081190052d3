/*
 * Null-tolerant header readers for a Response. getMimeType reads Content-Type through the
 * inherited getHeader and parses it only when the header is present. It then lets ContentTypes
 * reduce the parsed value to a MIME type. getLocation returns the raw Location header.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.entity.ContentType;
import com.velderia.util.net.http.core.entity.ContentTypes;

public class ResponseUtils extends HeaderUtils {

    public static String getMimeType(Response response) {
        return ContentTypes.getMimeType(parseContentType(response));
    }

    public static String getLocation(Response response) {
        return response == null ? null : getHeader(response, "Location");
    }

    private static ContentType parseContentType(Response response) {
        String contentType = getContentTypeHeader(response);
        return contentType == null ? null : ContentTypes.parse(contentType);
    }

    private static String getContentTypeHeader(Response response) {
        return response == null ? null : getHeader(response, "Content-Type");
    }
}
