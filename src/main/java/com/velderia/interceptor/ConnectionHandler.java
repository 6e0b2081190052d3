/*
 * Drives one client socket on a worker thread of the shared executor, using the HttpService
 * pipeline shared by all connections. Each request gets its own ProxyContext, which the service
 * fills while handling it. When a finished request's context carries a tunnel channel, the socket
 * passes to the TunnelRelay and HTTP processing ends. Every exit releases the current context and
 * closes both the HTTP connection and the raw socket.
 */
package com.velderia.interceptor;

import org.apache.http.protocol.HttpService;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import com.velderia.util.net.http.core.SocketConnections;
import com.velderia.io.IoUtils;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.license.ErrorLogger;
import com.velderia.interceptor.license.ErrorMessageExtractor;
import com.velderia.interceptor.license.SocketUidResolver;
import com.velderia.interceptor.tunnel.ConnectedChannel;
import com.velderia.interceptor.tunnel.TunnelRelay;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.logging.Logger;

/**
 * Serves one accepted client socket. It resolves the app uid and permission once, then handles
 * requests while connection.isOpen() holds, stopping on failure, a tunnel or an interrupt.
 */
public final class ConnectionHandler implements Runnable {

    private static final Logger LOG = LogFactory.getLogger(ConnectionHandler.class);

    private final SocketChannel socket;
    private final HttpService requestHandler;
    /**
     * Each handler has its own relay, used at most once because the loop ends after a tunnel.
     */
    private final TunnelRelay tunnel;
    private final PermissionPolicy permissionPolicy;
    /**
     * When true, every request on this connection gets Permission.ALLOW and the policy is never
     * asked.
     */
    private final boolean allowAll;

    public ConnectionHandler(SocketChannel socket, HttpService requestHandler, PermissionPolicy permissionPolicy, boolean allowAll) {

        this.socket = socket;
        this.requestHandler = requestHandler;
        this.tunnel = new TunnelRelay();
        this.permissionPolicy = permissionPolicy;
        this.allowAll = allowAll;
    }

    /**
     * Returns null instead of throwing when the connection cannot be built; the failure is logged
     * and run treats null as nothing to serve.
     */
    private static HttpServerConnection openConnection(SocketChannel socket) {

        HttpServerConnection connection = null;
        try {
            connection = SocketConnections.createConnectionFromChannel(socket);
        }
        catch (IOException ioe) {
            ErrorLogger.logError(LOG, ioe);
        }

        return connection;
    }

    /**
     * A tunnel whose channel is null gets no relay, and the client socket is closed at once.
     * ConnectionClosedException is an IOException, so it must be caught first to keep a normal
     * peer close out of the error log.
     */
    private static void relayTunnel(TunnelRelay relay, SocketChannel clientSocket, ConnectedChannel tunnelChannel) {

        try {
            if (tunnelChannel.channel != null) {
                relay.relay(clientSocket, tunnelChannel.channel);
            }
            else {
                clientSocket.close();
            }
        }
        catch (org.apache.http.ConnectionClosedException e) {
            // deliberately ignored
        }
        catch (IOException ioe) {
            ErrorLogger.logError(LOG, ioe);
        }
    }

    /**
     * Returns true only when the service handled the request without throwing, and only then is
     * the completion time stamped. On failure the exception's message becomes the context's error
     * description. The upstream lease is released on both paths before run looks for a tunnel.
     */
    private boolean handleRequest(HttpServerConnection connection, ProxyContext ctx) {

        try {
            requestHandler.handleRequest(connection, ctx);
            ctx.markResponseCompleted();

            return true;
        }
        catch (HttpException e) {

            ErrorLogger.logError(LOG, e);
            ctx.setErrorDescription(ErrorMessageExtractor.messageOf(e));

            return false;
        }
        catch (IOException ioe) {

            ErrorLogger.logError(LOG, ioe);
            ctx.setErrorDescription(ErrorMessageExtractor.messageOf(ioe));

            return false;
        }
        finally {
            ctx.releaseLease();
        }
    }

    @Override
    public void run() {

        try {
            // Example: a worker with id 42 becomes Thread-42_Accepted; pooled threads are reused,
            // so the name is rewritten for each connection.
            Thread.currentThread().setName("Thread-" + Thread.currentThread().getId() + "_Accepted");

            int clientAppUid = SocketUidResolver.getSocketUid(socket.socket());
            // Computed once here and copied into every request's context below.
            Permission overriddenPermission = allowAll ? Permission.ALLOW : permissionPolicy.permissionFor(clientAppUid);

            HttpServerConnection connection = openConnection(socket);
            // The outer finally still closes the socket on this early return.
            if (connection == null) {
                return;
            }

            try {
                while (connection.isOpen()) {
                    // Checked before each request; shutdownNow on the executor sets this flag on
                    // the pool's threads.
                    if (Thread.currentThread().isInterrupted()) {
                        LOG.info("interrupted");
                        break;
                    }

                    // A fresh context per request, so attributes from one request never carry over
                    // to the next.
                    ProxyContext ctx = new ProxyContext();
                    try {
                        ctx.setClientAppUid(clientAppUid);
                        ctx.setOverriddenPermission(overriddenPermission);

                        if (!handleRequest(connection, ctx)) {
                            break;
                        }

                        ConnectedChannel tunnelChannel = ctx.getTunnelChannel();
                        if (tunnelChannel == null) {
                            // No tunnel, so the connection stays in keep-alive use and the loop
                            // reads the next request if it is still open.
                            continue;
                        }

                        relayTunnel(tunnel, socket, tunnelChannel);
                        // After a relay the socket carries raw tunnel bytes, not HTTP, so the loop
                        // must not read from it again.
                        break;
                    }
                    finally {
                        // Runs on every exit from the body, including continue and break, so each
                        // request's lease and connection attribute are dropped.
                        ctx.release();
                    }
                }
            }
            finally {
                // Closes the connection before the outer finally closes the raw socket.
                IoUtils.closeQuietly(connection);
            }
        }
        finally {
            // Also runs when openConnection returned null, so the accepted socket is never left
            // open.
            IoUtils.closeQuietly(socket);
        }
    }
}
