package com.velderia.interceptor.handler;

import org.apache.http.ProtocolException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.ProxyCore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Before each request, runs closeExpired() and then closeIdle(30, SECONDS) on the object from
 * getConnectionPool, then hands that object to handleWithPool.
 */
public abstract class TimedHandler extends BaseHandler {

    private static final Logger logger = LogFactory.getLogger(TimedHandler.class);

    protected TimedHandler(ProxyCore core) {
        super(core);
    }

    /**
     * Returns whatever the ProxyCore's connectionPool field holds, so every request on this
     * handler gets that same object.
     */
    protected final org.apache.http.impl.pool.BasicConnPool getConnectionPool() {
        return core.connectionPool;
    }

    @Override
    protected void handleRequest(HttpRequest serverRequest, HttpResponse clientResponse,
            ProxyContext context) throws ProtocolException {
        org.apache.http.impl.pool.BasicConnPool connectionPool = getConnectionPool();
        // closeExpired() must run before closeIdle(30 s), and both before the subclass receives the
        // object.
        connectionPool.closeExpired();
        connectionPool.closeIdle(30L, TimeUnit.SECONDS);
        handleWithPool(serverRequest, clientResponse, context, connectionPool);
    }

    protected abstract void handleWithPool(HttpRequest serverRequest, HttpResponse clientResponse,
            ProxyContext context, org.apache.http.impl.pool.BasicConnPool connectionPool) throws ProtocolException;

}
