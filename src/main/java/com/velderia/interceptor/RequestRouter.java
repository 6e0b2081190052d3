package com.velderia.interceptor;

import com.velderia.a.a.a.a.c.e;
import com.velderia.a.a.a.a.c.f;
import com.velderia.a.a.a.a.i.c;
import com.velderia.a.a.a.a.i.i;
import com.velderia.a.a.a.a.i.j;
import com.velderia.a.a.a.a.i.p;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.t;
import com.velderia.util.net.http.core.RequestFactory;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.upstream.RetryingRequestHandler;
import com.velderia.interceptor.tunnel.ConnectTunnelHandler;

import java.util.logging.Logger;

/**
 * Picks a handler for each request: local routes first, then a tunnel for CONNECT, and forwarding
 * for everything else.
 */
public class RequestRouter implements j {

    private static final Logger LOG = LogFactory.getLogger(RequestRouter.class);

    private final RetryingRequestHandler httpHandler;
    private final ConnectTunnelHandler tunnelHandler;
    private final j fallbackRouter;

    public RequestRouter(ProxyCore core) {

        httpHandler = new RetryingRequestHandler(core);
        tunnelHandler = new ConnectTunnelHandler(core);
        fallbackRouter = createRoutes(core);
    }

    private static p createRoutes(ProxyCore core) {
        p routes = new p();
        // On the proxy's own host, /test answers 200 OK and any other path answers 404.
        addRoute(routes, "http://prox.y/test", new OkHandler());
        addRoute(routes, "http://prox.y/*", new NotFoundHandler());
        return routes;
    }

    private static void addRoute(p routes, String routePattern, i handler) {
        routes.a(routePattern, handler);
    }

    @Override
    public i a(q request) {

        // A null result means no local route matched, so the request is proxied.
        i handler = fallbackRouter.a(request);
        if (handler == null) {
            // The method is compared ignoring case, so "connect" also opens a tunnel.
            if ("CONNECT".equalsIgnoreCase(RequestFactory.getMethod(request))) {
                handler = tunnelHandler;
            }
            else {
                handler = httpHandler;
            }
        }

        return handler;
    }

    private static final class NotFoundHandler implements i {

        @Override
        public void a(q request, t response, c context) {
            // Sends status 404 with an empty body.
            ResponseHelper.setEmptyResponse(response, 404);
        }
    }

    private static final class OkHandler implements i {

        @Override
        public void a(q request, t response, c context) {

            f statusLine = new f("OK", e.j);
            ResponseHelper.setStatusLine(response, statusLine);
            // Sets both the status line and the code, so the response carries 200 and "OK".
            ResponseHelper.setStatusCode(response, 200);
        }
    }
}
