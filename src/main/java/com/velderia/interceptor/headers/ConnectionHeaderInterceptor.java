package com.velderia.interceptor.headers;

import org.apache.http.Header;
import org.apache.http.protocol.HttpContext;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import com.velderia.util.net.http.core.ConnectionHeaders;
import com.velderia.log.LogFactory;

import java.util.logging.Logger;

/**
 * Turns Proxy-Connection headers into the matching connection handling.
 */
public class ConnectionHeaderInterceptor implements HttpRequestInterceptor {

	@SuppressWarnings("UnusedDeclaration")
	private static final Logger log = LogFactory.getLogger(ConnectionHeaderInterceptor.class);

    /**
     * If "Connection" is declared, then just remove Proxy-Connection IF
     * present. Otherwise, remove each declared Proxy-Connection header and
     * apply its "Close" or "Keep-Alive" value to the request.
     */
    @Override
    public void process(HttpRequest request, HttpContext context) {
        boolean keepAlive = false;
        boolean close = false;
        // An explicit Connection header wins: Proxy-Connection is only dropped and its values are
        // ignored, so neither flag gets set.
        if (request.containsHeader("Connection")) {
        	request.removeHeaders("Proxy-Connection");
        } else {
        	// Each Proxy-Connection header is removed as it is read, whatever its value.
        	for (Header header : request.getHeaders("Proxy-Connection")) {
        		request.removeHeader(header);
        		String headerValue = header.getValue();
        		if ("Keep-Alive".equalsIgnoreCase(headerValue)) {
        			keepAlive = true;
        		} else if ("Close".equalsIgnoreCase(headerValue)) {
        			close = true;
        		}
        	}
        }
    	// Close outranks Keep-Alive when both values appear; any other value has no effect.
    	if (close) {
    		ConnectionHeaders.closeConnection(request);
    	} else if (keepAlive) {
    		ConnectionHeaders.keepAlive(request);
    	}
    }

}
