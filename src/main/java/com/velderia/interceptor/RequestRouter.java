/*
 * Chooses the handler for each request the HttpService receives. Requests for the proxy's own host
 * prox.y are answered locally. Every other request goes to the CONNECT tunnel handler or the
 * retrying HTTP handler, both built once from the ProxyCore and shared by all connections.
 */
package com.velderia.interceptor;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerMapper;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.RequestFactory;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.upstream.RetryingRequestHandler;
import com.velderia.interceptor.tunnel.ConnectTunnelHandler;

import java.util.logging.Logger;

public class RequestRouter implements HttpRequestHandlerMapper {

    private static final Logger LOG = LogFactory.getLogger(RequestRouter.class);

    private final RetryingRequestHandler httpHandler;
    private final ConnectTunnelHandler tunnelHandler;
    private final HttpRequestHandlerMapper localRoutes;

    public RequestRouter(ProxyCore core) {

        httpHandler = new RetryingRequestHandler(core);
        tunnelHandler = new ConnectTunnelHandler(core);
        localRoutes = createRoutes(core);
    }

    private static UriHttpRequestHandlerMapper createRoutes(ProxyCore core) {
        UriHttpRequestHandlerMapper routes = new UriHttpRequestHandlerMapper();
        addRoute(routes, "http://prox.y/test", new OkHandler());
        addRoute(routes, "http://prox.y/*", new NotFoundHandler());
        return routes;
    }

    private static void addRoute(UriHttpRequestHandlerMapper routes, String routePattern, HttpRequestHandler handler) {
        routes.register(routePattern, handler);
    }

    @Override
    public HttpRequestHandler lookup(HttpRequest request) {

        HttpRequestHandler handler = localRoutes.lookup(request);
        if (handler == null) {
            if ("CONNECT".equalsIgnoreCase(RequestFactory.getMethod(request))) {
                handler = tunnelHandler;
            }
            else {
                handler = httpHandler;
            }
        }

        return handler;
    }

    private static final class NotFoundHandler implements HttpRequestHandler {

        @Override
        public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
            ResponseHelper.setEmptyResponse(response, 404);
        }
    }

    private static final class OkHandler implements HttpRequestHandler {

        @Override
        public void handle(HttpRequest request, HttpResponse response, HttpContext context) {

            StringEntity entity = new StringEntity("OK", ContentType.TEXT_PLAIN);
            ResponseHelper.setEntity(response, entity);
            // Sets both the entity and the code, so the response carries 200 and the body "OK".
            ResponseHelper.setStatusCode(response, 200);
        }
    }
}
