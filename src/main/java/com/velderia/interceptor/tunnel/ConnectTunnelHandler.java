package com.velderia.interceptor.tunnel;

import org.apache.http.ProtocolException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.log.LogFactory;
import com.velderia.nio.SocketChannelUtils;
import com.velderia.interceptor.Permission;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.ProxyCore;
import com.velderia.interceptor.handler.BaseHandler;
import com.velderia.interceptor.license.RequestTarget;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.logging.Logger;

/**
 * Opens a tunnel to a server by connecting to it and answering the request. If the
 * request is blocked, an error response is sent instead.
 */
public class ConnectTunnelHandler extends BaseHandler {

    @SuppressWarnings("UnusedDeclaration")
    private static final Logger log = LogFactory.getLogger(ConnectTunnelHandler.class);

    public ConnectTunnelHandler(ProxyCore core) {
        super(core);
    }

    @Override
    protected void handleRequest(HttpRequest request, HttpResponse response, ProxyContext proxyContext) throws ProtocolException, IOException {
        RequestTarget target = proxyContext.getRequestTarget();
        // A tunnel target needs both host and port, where -1 marks a missing port; the raw target
        // goes into the error.
        if (target.host == null || target.port == -1) {
            throw new ProtocolException(target.rawTarget);
        }

        Permission permission = proxyContext.getOverriddenPermission();
        // An ALLOW override skips the block check, DENY forces a block, and anything else defers
        // to the filter chain.
        if (permission == Permission.ALLOW || (permission != Permission.DENY && !core.requestFilter.matches(request, target))) {
            // If opening the server socket throws, nothing is stored and no reply is sent.
            SocketChannel channel = SocketChannelUtils.open(target.host, target.port);
            proxyContext.setTunnelChannel(new ConnectedChannel(channel));
            ResponseHelper.sendConnectionEstablished(response);
            ResponseHelper.keepAlive(response);
        } else {
            // The request is marked blocked before the sink writes its reply.
            proxyContext.markBlocked();
            core.sink.respond(response, proxyContext);
        }
    }

}
