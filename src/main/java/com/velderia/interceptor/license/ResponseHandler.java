/*
 * Request interceptor that marks each incoming request's context as received and appends it to a
 * shared ContextHistory.
 */
package com.velderia.interceptor.license;

import org.apache.http.protocol.HttpContext;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import com.velderia.interceptor.ContextHistory;
import com.velderia.interceptor.ProxyContext;

public class ResponseHandler implements HttpRequestInterceptor
{
    private final ContextHistory history;

    public ResponseHandler(ContextHistory history)
    {
        this.history = history;
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
    {
        // The context must be a ProxyContext; any other HttpContext throws ClassCastException
        // here.
        ProxyContext proxyContext = (ProxyContext)context;
        proxyContext.markRequestReceived();
        history.add(proxyContext);
    }
}
