package com.velderia.interceptor;

import com.velderia.a.a.a.a.d.c.b;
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

/**
 * Builds the shared services for one proxy server: connection pool, executor, history, permissions
 * and responders.
 */
public class ProxyCore {

    private static Logger LOG = LogFactory.getLogger(ProxyCore.class);

    public final ProxyConfig config;
    public final b connectionPool;
    public final ThreadPoolExecutor executor;
    public final ContextHistory contextHistory;
    public final DomainPermissions diskCache;
    public final FilterChain certificateAuthority;
    public final RequestExecutor requestFilter;
    public final ErrorResponder listener;
    public final ErrorResponder sink;
    public final PermissionPolicy permissionPolicy;

    public ProxyCore(ProxyConfig config, PermissionPolicy permissionPolicy) {
        this.config = config;
        this.connectionPool = createConnectionPool();
        // Threads idle for one second exit; with no core threads, an idle proxy ends up holding
        // none.
        this.executor = ThreadPools.newCachedThreadPool(1L, TimeUnit.SECONDS);
        this.contextHistory = new ContextHistory();
        this.diskCache = new DomainPermissions(config.dataDir);
        // Must be built after diskCache, because it receives diskCache.
        this.certificateAuthority = FilterChain.create(config, diskCache);
        this.requestFilter = createRequestFilter(config);
        this.listener = new ErrorPageResponder(config);
        this.sink = createSink(config);
        this.permissionPolicy = permissionPolicy;
    }

    private static b createConnectionPool() {

        // Tunables: connect timeout 500, at most 200 connections per route and 999 in total. The
        // pool's values are logged at CONFIG level.
        int connectTimeout = 500;
        com.velderia.a.a.a.a.d.c.a defaultFactory = new com.velderia.a.a.a.a.d.c.a(connectTimeout, null, null);
        b pool = new b(defaultFactory);
        int maxConnectionsPerRoute = 200;
        pool.c(maxConnectionsPerRoute);

        int maxConnectionsTotal = 999;
        pool.b(maxConnectionsTotal);

        int lingerTime = 9999;
        pool.a(lingerTime);

        LOG.log(Level.CONFIG, "BasicConnFactory.connectTimeout=" + connectTimeout);
        LOG.log(Level.CONFIG, "BasicConnPool.defaultMaxPerRoute=" + pool.b());
        LOG.log(Level.CONFIG, "BasicConnPool.maxTotal=" + pool.a());
        LOG.log(Level.CONFIG, "BasicConnPool.validateAfterInactivity=" + pool.d());

        return pool;
    }

    private static RequestExecutor createRequestFilter(ProxyConfig config) {

        // Mode "B" adds the Referer header interceptor; any other mode, including null, gets the
        // plain executor.
        return "B".equals(config.mode) ? new RequestExecutor(new RefererHeaderInterceptor()) : new RequestExecutor();
    }

    private static ErrorResponder createSink(ProxyConfig config) {

        return StatusResponse.NOT_FOUND;
    }
}
