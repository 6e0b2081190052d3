package com.velderia.interceptor.handler;

import com.velderia.a.a.a.a.ae;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.t;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.ProxyCore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Before each request, runs c() and then a(30, SECONDS) on the object from getTimeout, then hands
 * that object to handleWithTimeout.
 */
public abstract class TimedHandler extends BaseHandler {

    private static final Logger logger = LogFactory.getLogger(TimedHandler.class);

    protected TimedHandler(ProxyCore context) {
        super(context);
    }

    /**
     * Returns whatever the ProxyCore's connectionPool field holds, so every request on this
     * handler gets that same object.
     */
    protected final com.velderia.a.a.a.a.d.c.b getTimeout() {
        return context.connectionPool;
    }

    @Override
    protected void handleRequest(q serverRequest, t clientResponse,
            ProxyContext context) throws ae {
        com.velderia.a.a.a.a.d.c.b timeout = getTimeout();
        // c() must run before a(30 s), and both before the subclass receives the object.
        timeout.c();
        timeout.a(30L, TimeUnit.SECONDS);
        handleWithTimeout(serverRequest, clientResponse, context, timeout);
    }

    protected abstract void handleWithTimeout(q serverRequest, t clientResponse,
            ProxyContext context, com.velderia.a.a.a.a.d.c.b timeout) throws ae;

}
