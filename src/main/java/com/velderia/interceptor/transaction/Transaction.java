/*
 * Immutable, serializable snapshot of one proxied exchange, built from a ProxyContext. The
 * constructor copies the timing, block flag, client uid and error text. It also turns the live
 * request and response into private RequestSnapshot and ResponseSnapshot objects. Those keep lines
 * and headers as HttpCore Basic* types, which implement Serializable, and rebuild any other
 * implementation through copyHeaders and the as*Line helpers. A null request or response in the
 * context stays null here.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.Header;
import org.apache.http.message.BasicRequestLine;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.interceptor.ProxyContext;

import java.io.Serializable;

public final class Transaction implements TransactionInfo, Serializable {

    private final Long timestamp;
    private final Long responseCompletedTime;
    private final Request request;
    private final Response response;
    private final boolean blocked;
    /**
     * Boxed so null can stand for no uid; TransactionFormatter checks for that before it looks up
     * an app.
     */
    private final Integer uid;
    private final String error;

    public Transaction(ProxyContext proxyContext) {
        this.timestamp = proxyContext.getRequestReceivedTime();
        responseCompletedTime = proxyContext.getResponseCompletedTime();

        // Both snapshot factories map a null message to null, so a missing request or response is
        // stored as absent instead of causing a failure.
        this.request = RequestSnapshot.fromRequest(proxyContext.getRequestToServer());
        response = ResponseSnapshot.fromResponse(proxyContext.getServerResponse());
        blocked = proxyContext.isBlocked();
        uid = proxyContext.getClientAppUid();
        error = proxyContext.getErrorDescription();
    }

    // Returns the array itself when every header is already a basic header, else a copy with the rest converted.
    private static Header[] copyHeaders(Header[] headers) {
        // The loop leaves i at the first header that is not a BasicHeader, or at headers.length when
        // all of them are.
        int i;
        // An empty array leaves i at 0, which equals the length, so that same empty array is
        // returned.
        for (i = 0; i < headers.length; ++i) {
            if (!(headers[i] instanceof org.apache.http.message.BasicHeader)) {
                break;
            }
        }
        // Headers before index i are shared with the argument. Later ones are rebuilt from
        // getName() and getValue() unless they are already BasicHeader.
        if (i < headers.length) {
            // For example, [Basic, Basic, Other, Basic] stops the loop at i = 2. The copy shares
            // entries 0, 1 and 3 and replaces entry 2 with a new BasicHeader.
            Header[] copy = new Header[headers.length];
            System.arraycopy(headers, 0, copy, 0, i);
            for (; i < headers.length; ++i) {
                Header header;
                if (headers[i] instanceof org.apache.http.message.BasicHeader) {
                    header = headers[i];
                } else {
                    // Only the name and value carry over; any other state of the original header
                    // object is dropped.
                    header = new org.apache.http.message.BasicHeader(headers[i].getName(), headers[i].getValue());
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
     * Frozen view of an HttpRequest holding only its request line and headers, with no body.
     */
    private static final class RequestSnapshot implements Request, Serializable {

        private final RequestLine requestLine;
        private final Header[] headers;

        /**
         * Expects a non-null request; fromRequest is the only caller and checks for null first.
         */
        private RequestSnapshot(HttpRequest request) {
            requestLine = asRequestLine(request.getRequestLine());
            headers = copyHeaders(request.getAllHeaders());
        }

        private static BasicRequestLine asRequestLine(RequestLine requestLine) {
            // A line that is already a BasicRequestLine is kept as it is; any other line is rebuilt
            // from its parts.
            return requestLine instanceof BasicRequestLine ? (BasicRequestLine) requestLine : new BasicRequestLine(requestLine.getMethod(), requestLine.getUri(), requestLine.getProtocolVersion());
        }

        public static RequestSnapshot fromRequest(HttpRequest request) {
            return request == null ? null : new RequestSnapshot(request);
        }

        @Override
        public RequestLine getRequestLine() {
            return requestLine;
        }

        @Override
        public Header[] getHeaders() {
            return headers;
        }
    }

    /**
     * Response counterpart of RequestSnapshot: status line plus headers, with no entity.
     */
    private static final class ResponseSnapshot implements Response, Serializable {

        private final StatusLine statusLine;
        private final Header[] headers;

        private ResponseSnapshot(HttpResponse response) {
            statusLine = asStatusLine(response.getStatusLine());
            headers = copyHeaders(response.getAllHeaders());
        }

        private static BasicStatusLine asStatusLine(StatusLine statusLine) {
            // Same rule as asRequestLine: a BasicStatusLine is kept as it is, and any other status
            // line is rebuilt from its version, code and reason phrase.
            return statusLine instanceof BasicStatusLine ? (BasicStatusLine) statusLine : new BasicStatusLine(statusLine.getProtocolVersion(), statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }

        public static ResponseSnapshot fromResponse(HttpResponse response) {
            return response == null ? null : new ResponseSnapshot(response);
        }

        @Override
        public StatusLine getStatusLine() {
            return statusLine;
        }

        @Override
        public Header[] getHeaders() {
            return headers;
        }
    }
}
