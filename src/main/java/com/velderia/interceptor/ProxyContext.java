package com.velderia.interceptor;

import com.velderia.a.a.a.a.i.c;
import com.velderia.a.a.a.a.i.d;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.t;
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
 * a(String, Object) are also tracked in keys so that toString can list them.
 */
public final class ProxyContext implements c {

    private static final Logger LOG = LogFactory.getLogger(ProxyContext.class);

    /**
     * This uid is never stored; setClientAppUid takes the removal path through b() instead.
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
     * Only the names matter here, since the values are always true. A ConcurrentHashMap lets
     * toString iterate while other threads set attributes.
     */
    private final Map<String, Boolean> keys = new ConcurrentHashMap<>();
    private final d store;

    public ProxyContext() {

        this.store = d.a();
    }

    private void detach() {
        HttpConnectionContext.setConnectionAttribute(this);
    }

    @Override
    public Object a(String name) {
        return store.a(name);
    }

    /**
     * The pooled connection lease is released before the context is detached from the connection.
     */
    public void release() {

        releaseLease();
        detach();
    }

    public void setClientAppUid(int appUid) {

        if (appUid == UNRESOLVED_APP_UID) {
            b(CLIENT_APP_UID);
        }
        else {
            a(CLIENT_APP_UID, appUid);
        }
    }

    public void setRequestReceivedTime(long whenReceived) {
        a(WHEN_REQUEST_RECEIVED, whenReceived);
    }

    public void setRequestToServer(q requestToServer) {
        a(REQUEST_TO_SERVER, requestToServer);
    }

    public void setServerResponse(t serverResponse) {
        a(SERVER_RESPONSE, serverResponse);
    }

    public void setOverriddenPermission(Permission overriddenPermission) {
        a(OVERRIDDEN_PERMISSION, overriddenPermission);
    }

    public void setTunnelChannel(ConnectedChannel channel) {
        a(TUNNEL_CHANNEL, channel);
    }

    public void setRequestTarget(RequestTarget target) {
        a(REQUEST_TARGET, target);
    }

    public void setLeasedEntry(ManagedResource<com.velderia.a.a.a.a.d.c.c> leasedEntry) {
        a(LEASED_ENTRY, leasedEntry);
    }

    @Override
    public void a(String name, Object value) {

        store.a(name, value);
        // The name is recorded after the store so that toString lists it; b() removes it again.
        keys.put(name, true);
    }

    public q getRequestToServer() {
        return store.b();
    }

    @Override
    public Object b(String key) {

        // The name leaves keys first, so toString stops listing it.
        keys.remove(key);
        return store.b(key);
    }

    public void setResponseCompletedTime(long whenCompleted) {
        a(WHEN_RESPONSE_COMPLETED, whenCompleted);
    }

    public t getServerResponse() {
        return store.c();
    }

    public void setErrorDescription(String errorDescription) {
        a(ERROR_DESCRIPTION, errorDescription);
    }

    /**
     * Uses wall-clock milliseconds; subtracting this from the time set by markResponseCompleted
     * gives the request duration.
     */
    public void markRequestReceived() {
        setRequestReceivedTime(System.currentTimeMillis());
    }

    public Long getRequestReceivedTime() {
        return (Long) a(WHEN_REQUEST_RECEIVED);

    }

    public RequestTarget getRequestTarget() {
        return (RequestTarget) a(REQUEST_TARGET);
    }

    public void markBlocked() {
        a(REQUEST_BLOCKED, Boolean.TRUE);
    }

    public boolean isBlocked() {

        Boolean blocked = (Boolean) a(REQUEST_BLOCKED);
        // An unset flag reads as not blocked.
        return blocked != null && blocked;
    }

    public void markResponseCompleted() {
        setResponseCompletedTime(System.currentTimeMillis());
    }

    public Long getResponseCompletedTime() {
        return (Long) a(WHEN_RESPONSE_COMPLETED);

    }

    public ManagedResource<com.velderia.a.a.a.a.d.c.c> getLeasedEntry() {

        return (ManagedResource<com.velderia.a.a.a.a.d.c.c>) HttpContextUtils.getAttribute(this, LEASED_ENTRY);
    }

    /**
     * Runs after every request and again from release(), and does nothing when getLeasedEntry
     * returns null.
     */
    public void releaseLease() {

        ManagedResource<com.velderia.a.a.a.a.d.c.c> connLease = getLeasedEntry();
        if (connLease != null) {
            connLease.release();
            // The attribute is removed only after release() returns.
            b(LEASED_ENTRY);
        }
    }

    public ConnectedChannel getTunnelChannel() {
        return (ConnectedChannel) a(TUNNEL_CHANNEL);
    }

    public Integer getClientAppUid() {
        return (Integer) a(CLIENT_APP_UID);
    }

    public String getErrorDescription() {
        return (String) a(ERROR_DESCRIPTION);
    }

    public Permission getOverriddenPermission() {
        return (Permission) a(OVERRIDDEN_PERMISSION);
    }

    @Override
    public String toString() {

        StringBuilder str = new StringBuilder();
        // The identity hash at the front lets two contexts with equal attributes be told apart.
        str.append(System.identityHashCode(this));

        str.append("ProxyContext").append('{');
        // Empty before the first entry and ", " afterwards, giving for example {a=1, b=2}.
        String delimiter = "";
        for (String key : keys.keySet()) {

            str.append(delimiter);
            delimiter = ", ";

            str.append(key).append('=').append(a(key));
        }
        str.append('}');

        return str.toString();
    }
}
