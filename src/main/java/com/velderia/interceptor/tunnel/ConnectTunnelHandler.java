package com.velderia.interceptor.tunnel;

import com.velderia.a.a.a.a.ae;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.t;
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

    public ConnectTunnelHandler(ProxyCore context) {
        super(context);
    }

    @Override
    protected void handleRequest(q request, t response, ProxyContext proxyContext) throws ae, IOException {
        RequestTarget target = proxyContext.getRequestTarget();
        // A tunnel target needs both host and port, where -1 marks a missing port; the raw target
        // goes into the error.
        if (target.host == null || target.port == -1) {
            throw new ae(target.rawTarget);
        }

        Permission permission = proxyContext.getOverriddenPermission();
        // An ALLOW override skips the block check, DENY forces a block, and anything else defers
        // to isBlocked.
        if (permission == Permission.ALLOW || (permission != Permission.DENY && !context.certificateAuthority.isBlocked(request, target))) {
            // If opening the server socket throws, nothing is stored and no reply is sent.
            SocketChannel channel = SocketChannelUtils.open(target.host, target.port);
            proxyContext.setTunnelChannel(new ConnectedChannel(channel));
            ResponseHelper.sendConnectionEstablished(response);
            ResponseHelper.sendTunnelReady(response);
        } else {
            // The request is marked blocked before the sink writes its reply.
            proxyContext.markBlocked();
            context.sink.respond(response, proxyContext);
        }
    }

}
