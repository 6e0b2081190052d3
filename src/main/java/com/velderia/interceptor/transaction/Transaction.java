package com.velderia.interceptor.transaction;

import com.velderia.a.a.a.a.ah;
import com.velderia.a.a.a.a.ai;
import com.velderia.a.a.a.a.e_2;
import com.velderia.a.a.a.a.f.n;
import com.velderia.a.a.a.a.f.o;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.t;
import com.velderia.interceptor.ProxyContext;

import java.io.Serializable;

/**
 * Immutable, serializable snapshot of one proxied exchange, copied out of a ProxyContext so it can
 * be kept after that context is gone.
 */
public final class Transaction implements TransactionInfo, Serializable {

    private final Long timestamp;
    private final Long connectionId;
    private final Request request;
    private final Response response;
    private final boolean blocked;
    private final Integer uid;
    private final String error;

    public Transaction(ProxyContext proxyContext) {
        this.timestamp = proxyContext.getRequestReceivedTime();
        connectionId = proxyContext.getResponseCompletedTime();

        // Request and response are copied into snapshot classes holding basic line and header
        // types. A null request or response stays null here.
        this.request = RequestSnapshot.fromRequest(proxyContext.getRequestToServer());
        response = ResponseSnapshot.fromResponse(proxyContext.getServerResponse());
        blocked = proxyContext.isBlocked();
        uid = proxyContext.getClientAppUid();
        error = proxyContext.getErrorDescription();
    }

    // Returns the array itself when every header is already a basic header, else a copy with the rest converted.
    private static e_2[] copyHeaders(e_2[] headers) {
        // The loop leaves i at the first header that is not an f.b, or at headers.length when all
        // of them are.
        int i;
        for (i = 0; i < headers.length; ++i) {
            if (!(headers[i] instanceof com.velderia.a.a.a.a.f.b)) {
                break;
            }
        }
        // Headers before index i are shared with the argument. Later ones are rebuilt from b() and
        // c() unless they are already f.b.
        if (i < headers.length) {
            e_2[] copy = new e_2[headers.length];
            System.arraycopy(headers, 0, copy, 0, i);
            for (; i < headers.length; ++i) {
                e_2 header;
                if (headers[i] instanceof com.velderia.a.a.a.a.f.b) {
                    header = headers[i];
                } else {
                    header = new com.velderia.a.a.a.a.f.b(headers[i].b(), headers[i].c());
                }
                copy[i] = header;
            }
            headers = copy;
        }
        return headers;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public Integer getUid() {
        return uid;
    }

    /**
     * Request line and headers of one request. It is built only through fromRequest, which maps
     * null to null.
     */
    private static final class RequestSnapshot implements Request, Serializable {

        private final ah requestLine;
        private final e_2[] headers;

        private RequestSnapshot(q request) {
            requestLine = asRequestLine(request.f());
            headers = copyHeaders(request.d());
        }

        private static n asRequestLine(ah requestLine) {
            // A line that is already an n is kept as it is; any other line is rebuilt from its
            // parts.
            return requestLine instanceof n ? (n) requestLine : new n(requestLine.a(), requestLine.c(), requestLine.b());
        }

        public static RequestSnapshot fromRequest(q request) {
            return request == null ? null : new RequestSnapshot(request);
        }

        @Override
        public ah getRequestLine() {
            return requestLine;
        }

        @Override
        public e_2[] getHeaders() {
            return headers;
        }
    }

    /**
     * Status line and headers of one response, built the same way as RequestSnapshot.
     */
    private static final class ResponseSnapshot implements Response, Serializable {

        private final ai statusLine;
        private final e_2[] headers;

        private ResponseSnapshot(t response) {
            statusLine = asStatusLine(response.a());
            headers = copyHeaders(response.d());
        }

        private static o asStatusLine(ai statusLine) {
            return statusLine instanceof o ? (o) statusLine : new o(statusLine.a(), statusLine.b(), statusLine.c());
        }

        public static ResponseSnapshot fromResponse(t response) {
            return response == null ? null : new ResponseSnapshot(response);
        }

        @Override
        public ai getStatusLine() {
            return statusLine;
        }

        @Override
        public e_2[] getHeaders() {
            return headers;
        }
    }
}
