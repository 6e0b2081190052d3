/*
 * Builds and holds the shared services of one proxy instance: the upstream connection pool, the
 * worker pool, request history, domain permissions, the filter chain, the request executor and the
 * error responders. All are created once in the constructor and exposed as public final fields for
 * ProxyServer, RequestRouter and the handlers built from this object.
 */
package com.velderia.interceptor;

import org.apache.http.impl.pool.BasicConnPool;
import com.velderia.collect.concurrent.ThreadPools;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.filter.FilterChain;
import com.velderia.interceptor.upstream.RequestExecutor;
import com.velderia.interceptor.headers.RefererHeaderInterceptor;
import com.velderia.interceptor.statuspage.ErrorPageResponder;
import com.velderia.interceptor.statuspage.ErrorResponder;
import com.velderia.interceptor.statuspage.StatusResponse;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyCore {

    private static Logger LOG = LogFactory.getLogger(ProxyCore.class);

    public final ProxyConfig config;
    public final BasicConnPool connectionPool;
    public final ThreadPoolExecutor executor;
    public final ContextHistory contextHistory;
    public final DomainPermissions domainPermissions;
    public final FilterChain requestFilter;
    public final RequestExecutor requestExecutor;
    public final ErrorResponder responseSink;
    public final ErrorResponder sink;
    public final PermissionPolicy permissionPolicy;

    public ProxyCore(ProxyConfig config, PermissionPolicy permissionPolicy) {
        this.config = config;
        this.connectionPool = createConnectionPool();
        // Idle worker threads end after one second, and each accepted connection gets a thread at
        // once instead of waiting in a queue.
        this.executor = ThreadPools.newCachedThreadPool(1L, TimeUnit.SECONDS);
        this.contextHistory = new ContextHistory();
        this.domainPermissions = new DomainPermissions(config.dataDir);
        // Must be built after domainPermissions, because it receives domainPermissions.
        this.requestFilter = FilterChain.create(config, domainPermissions);
        this.requestExecutor = createRequestExecutor(config);
        this.responseSink = new ErrorPageResponder(config);
        this.sink = createSink(config);
        this.permissionPolicy = permissionPolicy;
    }

    /**
     * Upstream connects time out after 500 ms, and each route may hold up to 200 connections out
     * of 999 for the whole pool. A pooled connection idle for more than 9999 ms is checked before
     * reuse. Each setting is logged at CONFIG level.
     */
    private static BasicConnPool createConnectionPool() {

        int connectTimeout = 500;
        org.apache.http.impl.pool.BasicConnFactory defaultFactory = new org.apache.http.impl.pool.BasicConnFactory(connectTimeout, null, null);
        BasicConnPool pool = new BasicConnPool(defaultFactory);
        int maxConnectionsPerRoute = 200;
        pool.setDefaultMaxPerRoute(maxConnectionsPerRoute);

        int maxConnectionsTotal = 999;
        pool.setMaxTotal(maxConnectionsTotal);

        int validateAfterInactivity = 9999;
        pool.setValidateAfterInactivity(validateAfterInactivity);

        LOG.log(Level.CONFIG, "BasicConnFactory.connectTimeout=" + connectTimeout);
        LOG.log(Level.CONFIG, "BasicConnPool.defaultMaxPerRoute=" + pool.getDefaultMaxPerRoute());
        LOG.log(Level.CONFIG, "BasicConnPool.maxTotal=" + pool.getMaxTotal());
        LOG.log(Level.CONFIG, "BasicConnPool.validateAfterInactivity=" + pool.getValidateAfterInactivity());

        return pool;
    }

    private static RequestExecutor createRequestExecutor(ProxyConfig config) {

        // Mode "B" adds a RefererHeaderInterceptor to the executor; any other mode, including
        // null, gets the plain executor. Putting the constant first lets a null mode compare
        // without an exception.
        return "B".equals(config.mode) ? new RequestExecutor(new RefererHeaderInterceptor()) : new RequestExecutor();
    }

    private static ErrorResponder createSink(ProxyConfig config) {

        return StatusResponse.NOT_FOUND;
    }
}
