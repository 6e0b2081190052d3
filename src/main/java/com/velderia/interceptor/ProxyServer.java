/*
 * Runs the proxy's accept loop and exposes control over its shared state. start builds one
 * HttpService pipeline and binds the configured port. It then hands each accepted socket to a
 * ConnectionHandler on the core's executor and notifies the AcceptListener. The running flag is
 * read at each accept and passed to the handler as its allow-all switch, and the history and
 * domain-permission methods delegate to ProxyCore's objects.
 */
package com.velderia.interceptor;

import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import com.velderia.util.net.http.core.impl.ConnectionAwareHandler;
import com.velderia.log.LogFactory;
import com.velderia.nio.ServerChannels;
import com.velderia.interceptor.headers.ConnectionHeaderInterceptor;
import com.velderia.interceptor.license.ErrorLogger;
import com.velderia.interceptor.license.ResponseHandler;
import com.velderia.interceptor.transaction.TransactionInfo;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.logging.Logger;

public final class ProxyServer {

    private static final Logger LOG = LogFactory.getLogger(ProxyServer.class);

    private static final AcceptListener NO_OP_LISTENER = new AcceptListener() {
        @Override
        public void onAccepted() {
        }
    };

    private final ProxyCore core;
    private final AcceptListener acceptListener;
    /**
     * Volatile so a setRunning call from another thread is seen at the next accept.
     */
    private volatile boolean running;

    public ProxyServer(ProxyConfig config, boolean initialRunningState, PermissionPolicy permissionPolicy, AcceptListener acceptListener) {

        core = new ProxyCore(config, permissionPolicy);
        this.acceptListener = acceptListener;
        running = initialRunningState;
    }

    /**
     * Request interceptors run ResponseHandler, which is given the context history, and then
     * ConnectionHeaderInterceptor. On responses, ResponseContent(true) overwrites an existing
     * Content-Length or Transfer-Encoding instead of rejecting it. RequestRouter picks the handler
     * for each request.
     */
    private static HttpService createPipeline(ProxyCore core) {

        HttpRequestInterceptor[] requestInterceptors = new HttpRequestInterceptor[]{new ResponseHandler(core.contextHistory), new ConnectionHeaderInterceptor()};
        HttpResponseInterceptor[] responseInterceptors = new HttpResponseInterceptor[]{new ResponseDate(), new ResponseContent(true), new ResponseConnControl()};
        ImmutableHttpProcessor httpProcessor = new ImmutableHttpProcessor(requestInterceptors, responseInterceptors);

        return new HttpService(httpProcessor, new ConnectionAwareHandler(), null, new RequestRouter(core));
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {

        HttpService requestHandler = createPipeline(core);

        // The channel is closed however the loop ends, so the port is freed.
        try (ServerSocketChannel serverSocket = ServerChannels.open(core.config.port)) {

            while (true) {

                SocketChannel client = serverSocket.accept();
                // Every handler shares the single requestHandler built above.
                core.executor.execute(new ConnectionHandler(client, requestHandler, core.permissionPolicy, running));
                acceptListener.onAccepted();
            }
        }
        catch (ClosedByInterruptException cbie) {
            LOG.info("interrupted");
            core.executor.shutdownNow();
        }
        catch (IOException ioe) {
            ErrorLogger.logError(LOG, ioe);
        }
    }

    public void refreshHistory() {
        core.contextHistory.refresh();
    }

    public List<TransactionInfo> getHistory() {
        return core.contextHistory.getSnapshot();
    }

    public void clearHistory() {
        core.contextHistory.clear();
    }

    public void reloadDomainPermissions() {
        core.domainPermissions.refresh();
    }
}
