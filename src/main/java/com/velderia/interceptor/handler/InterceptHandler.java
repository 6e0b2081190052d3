/*
 * Adapts the HttpCore request-handler callback to this proxy's own handler shape. handle delegates
 * to process, which resolves the request's target, stores it on the context, renames the worker
 * thread, and then calls the subclass's handleRequest. Both entry points are final, so every
 * subclass gets this preparation before its own logic runs.
 */
package com.velderia.interceptor.handler;

import org.apache.http.ProtocolException;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.license.RequestTarget;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class InterceptHandler implements HttpRequestHandler {

    private static final Logger logger = LogFactory.getLogger(InterceptHandler.class);

    @Override
    public final void handle(HttpRequest serverRequest, HttpResponse clientResponse, org.apache.http.protocol.HttpContext context)
            throws IOException, ProtocolException {
        // The cast throws ClassCastException unless the server passes in a ProxyContext.
        process(serverRequest, clientResponse, (ProxyContext) context);
    }

    protected abstract void handleRequest(HttpRequest serverRequest, HttpResponse clientResponse, ProxyContext context)
            throws ProtocolException, IOException;

    public final void process(HttpRequest serverRequest, HttpResponse clientResponse, ProxyContext context) throws ProtocolException, IOException {
        RequestTarget target = RequestTarget.fromRequest(serverRequest);
        // The target is set before the null check, so the context's target is null when none could
        // be resolved.
        context.setRequestTarget(target);

        // Name the worker thread after the target host.
        if (target != null) {
            Thread.currentThread().setName("Thread-" + Thread.currentThread().getId() + "_" + target.host);
        }

        handleRequest(serverRequest, clientResponse, context);
    }
}
