/*
 * Per-request state shared between the connection loop and the HTTP pipeline, kept as named
 * attributes in an HttpCore context. Typed setters and getters wrap setAttribute and getAttribute
 * under fixed names. A pooled upstream connection lease may be attached, and releaseLease returns
 * each attached lease once. ConnectionHandler creates one context per request and calls release
 * when that request ends, which returns the lease and detaches the context from its connection.
 */
package com.velderia.interceptor;

import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.protocol.HttpConnectionContext;
import com.velderia.util.net.http.core.protocol.HttpContextUtils;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.license.ManagedResource;
import com.velderia.interceptor.license.RequestTarget;
import com.velderia.interceptor.tunnel.ConnectedChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Holds the state of one request/response exchange on a client connection. Names set through
 * setAttribute(String, Object) are also tracked in keys so that toString can list them.
 */
public final class ProxyContext implements HttpContext {

    private static final Logger LOG = LogFactory.getLogger(ProxyContext.class);

    /**
     * This uid is never stored; setClientAppUid takes the removal path through removeAttribute
     * instead.
     */
    private static final int UNRESOLVED_APP_UID = -1;

    private static final String CLIENT_APP_UID = "clientAppUid";
    private static final String WHEN_REQUEST_RECEIVED = "whenRequestReceived";
    private static final String REQUEST_TO_SERVER = "requestToServer";
    private static final String SERVER_RESPONSE = "serverResponse";
    private static final String OVERRIDDEN_PERMISSION = "overriddenPermission";
    private static final String TUNNEL_CHANNEL = "tunnelChannel";
    private static final String REQUEST_TARGET = "requestTarget";
    private static final String LEASED_ENTRY = "leasedEntry";
    private static final String WHEN_RESPONSE_COMPLETED = "whenResponseCompleted";
    private static final String ERROR_DESCRIPTION = "errorDescription";
    private static final String REQUEST_BLOCKED = "requestBlocked";

    /**
     * Used as a concurrent set of names; the Boolean value carries no meaning.
     */
    private final Map<String, Boolean> keys = new ConcurrentHashMap<>();
    private final HttpCoreContext store;

    public ProxyContext() {

        this.store = HttpCoreContext.create();
    }

    /**
     * Asks HttpConnectionContext to remove the connection attribute kept for this context; release
     * calls it after returning the lease.
     */
    private void detach() {
        HttpConnectionContext.removeConnectionAttribute(this);
    }

    @Override
    public Object getAttribute(String name) {
        return store.getAttribute(name);
    }

    public void release() {

        releaseLease();
        detach();
    }

    /**
     * Example: 10123 is stored as an Integer and read back by getClientAppUid; a later call with
     * -1 removes it, and getClientAppUid then returns null.
     */
    public void setClientAppUid(int appUid) {

        if (appUid == UNRESOLVED_APP_UID) {
            removeAttribute(CLIENT_APP_UID);
        }
        else {
            setAttribute(CLIENT_APP_UID, appUid);
        }
    }

    public void setRequestReceivedTime(long whenReceived) {
        setAttribute(WHEN_REQUEST_RECEIVED, whenReceived);
    }

    public void setRequestToServer(HttpRequest requestToServer) {
        setAttribute(REQUEST_TO_SERVER, requestToServer);
    }

    public void setServerResponse(HttpResponse serverResponse) {
        setAttribute(SERVER_RESPONSE, serverResponse);
    }

    public void setOverriddenPermission(Permission overriddenPermission) {
        setAttribute(OVERRIDDEN_PERMISSION, overriddenPermission);
    }

    public void setTunnelChannel(ConnectedChannel channel) {
        setAttribute(TUNNEL_CHANNEL, channel);
    }

    public void setRequestTarget(RequestTarget target) {
        setAttribute(REQUEST_TARGET, target);
    }

    public void setLeasedEntry(ManagedResource<org.apache.http.impl.pool.BasicPoolEntry> leasedEntry) {
        setAttribute(LEASED_ENTRY, leasedEntry);
    }

    @Override
    public void setAttribute(String name, Object value) {

        store.setAttribute(name, value);
        // The name is recorded after the store so that toString lists it; removeAttribute removes
        // it again.
        keys.put(name, true);
    }

    public HttpRequest getRequestToServer() {
        return store.getRequest();
    }

    @Override
    public Object removeAttribute(String key) {

        // Returns the removed value, or null when the name was absent; the name leaves keys either
        // way.
        keys.remove(key);
        return store.removeAttribute(key);
    }

    public void setResponseCompletedTime(long whenCompleted) {
        setAttribute(WHEN_RESPONSE_COMPLETED, whenCompleted);
    }

    public HttpResponse getServerResponse() {
        return store.getResponse();
    }

    public void setErrorDescription(String errorDescription) {
        setAttribute(ERROR_DESCRIPTION, errorDescription);
    }

    /**
     * Stamps the current wall-clock time in milliseconds; getRequestReceivedTime returns it boxed,
     * or null if it was never marked.
     */
    public void markRequestReceived() {
        setRequestReceivedTime(System.currentTimeMillis());
    }

    public Long getRequestReceivedTime() {
        return (Long) getAttribute(WHEN_REQUEST_RECEIVED);

    }

    public RequestTarget getRequestTarget() {
        return (RequestTarget) getAttribute(REQUEST_TARGET);
    }

    public void markBlocked() {
        setAttribute(REQUEST_BLOCKED, Boolean.TRUE);
    }

    public boolean isBlocked() {

        // An absent flag counts as not blocked; the null check keeps a missing value from being
        // unboxed.
        Boolean blocked = (Boolean) getAttribute(REQUEST_BLOCKED);
        return blocked != null && blocked;
    }

    /**
     * ConnectionHandler calls this only after a request is handled without an exception.
     */
    public void markResponseCompleted() {
        setResponseCompletedTime(System.currentTimeMillis());
    }

    public Long getResponseCompletedTime() {
        return (Long) getAttribute(WHEN_RESPONSE_COMPLETED);

    }

    /**
     * Null when no lease is attached or after releaseLease has run.
     */
    public ManagedResource<org.apache.http.impl.pool.BasicPoolEntry> getLeasedEntry() {

        return HttpContextUtils.getAttribute(this, LEASED_ENTRY);
    }

    /**
     * Releasing and then removing makes a second call find nothing and do nothing.
     * ConnectionHandler relies on this, calling it from handleRequest and again through release.
     */
    public void releaseLease() {

        ManagedResource<org.apache.http.impl.pool.BasicPoolEntry> connLease = getLeasedEntry();
        if (connLease != null) {
            connLease.release();
            removeAttribute(LEASED_ENTRY);
        }
    }

    public ConnectedChannel getTunnelChannel() {
        return (ConnectedChannel) getAttribute(TUNNEL_CHANNEL);
    }

    public Integer getClientAppUid() {
        return (Integer) getAttribute(CLIENT_APP_UID);
    }

    public String getErrorDescription() {
        return (String) getAttribute(ERROR_DESCRIPTION);
    }

    public Permission getOverriddenPermission() {
        return (Permission) getAttribute(OVERRIDDEN_PERMISSION);
    }

    /**
     * The identity hash is printed right before the class name with no separator, e.g.
     * 12345ProxyContext{clientAppUid=10123, requestBlocked=true}. Names follow the map's iteration
     * order, not insertion order, and each value is read from the store at print time.
     */
    @Override
    public String toString() {

        StringBuilder str = new StringBuilder();
        str.append(System.identityHashCode(this));

        str.append("ProxyContext").append('{');
        String delimiter = "";
        for (String key : keys.keySet()) {

            str.append(delimiter);
            delimiter = ", ";

            str.append(key).append('=').append(getAttribute(key));
        }
        str.append('}');

        return str.toString();
    }
}
