package com.velderia.interceptor.handler;

import com.velderia.a.a.a.a.ae;
import com.velderia.a.a.a.a.i.i;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.t;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.license.RequestTarget;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Adapter for the library handler interface. It records the parsed target on the context and names
 * the thread before the subclass runs.
 */
public abstract class InterceptHandler implements i {

    private static final Logger logger = LogFactory.getLogger(InterceptHandler.class);

    @Override
    public final void a(q serverRequest, t clientResponse, com.velderia.a.a.a.a.i.c context)
            throws IOException, ae {
        // The library must pass a ProxyContext; any other context type fails here with
        // ClassCastException.
        process(serverRequest, clientResponse, (ProxyContext) context);
    }

    protected abstract void handleRequest(q serverRequest, t clientResponse, ProxyContext context)
            throws ae, IOException;

    public final void process(q serverRequest, t clientResponse, ProxyContext context) throws ae, IOException {
        // May be null when the request line yields no target, and it is stored on the context
        // either way.
        RequestTarget parsedRequest = RequestTarget.fromRequestLine(serverRequest);
        context.setRequestTarget(parsedRequest);

        // Name the worker thread after the target host.
        if (parsedRequest != null) {
            // Thread id 42 and host example.com give "Thread-42_example.com". The name is not
            // restored after the request.
            Thread.currentThread().setName("Thread-" + Thread.currentThread().getId() + "_" + parsedRequest.host);
        }

        handleRequest(serverRequest, clientResponse, context);
    }
}
