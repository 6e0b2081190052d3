/*
 * Single-method contract for filling in an HTTP response given a ProxyContext.
 */
package com.velderia.interceptor.statuspage;

import org.apache.http.HttpResponse;
import com.velderia.interceptor.ProxyContext;

public interface ErrorResponder {
    void respond(HttpResponse response, ProxyContext context);
}
