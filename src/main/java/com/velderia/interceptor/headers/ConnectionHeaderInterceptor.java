package com.velderia.interceptor.headers;

import com.velderia.a.a.a.a.e_2;
import com.velderia.a.a.a.a.i.c;
import com.velderia.a.a.a.a.p;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.s;
import com.velderia.util.net.http.core.ConnectionHeaders;
import com.velderia.log.LogFactory;

import java.util.logging.Logger;

/**
 * Turns Proxy-Connection headers into the matching connection handling.
 */
public class ConnectionHeaderInterceptor implements s {

	@SuppressWarnings("UnusedDeclaration")
	private static final Logger log = LogFactory.getLogger(ConnectionHeaderInterceptor.class);

    /**
     * If "Connection" is declared, then just remove Proxy-Connection IF
     * present. Otherwise, remove each declared Proxy-Connection header and
     * apply its "Close" or "Keep-Alive" value to the request.
     */
    @Override
    public void a(q request, c chain) {
        boolean keepAlive = false;
        boolean close = false;
        // An explicit Connection header wins: Proxy-Connection is only dropped and its values are
        // ignored, so neither flag gets set.
        if (request.a("Connection")) {
        	request.d("Proxy-Connection");
        } else {
        	// Each Proxy-Connection header is removed as it is read, whatever its value.
        	for (e_2 header : request.b("Proxy-Connection")) {
        		request.c(header);
        		String headerValue = header.c();
        		if ("Keep-Alive".equalsIgnoreCase(headerValue)) {
        			keepAlive = true;
        		} else if ("Close".equalsIgnoreCase(headerValue)) {
        			close = true;
        		}
        	}
        }
    	// Close outranks Keep-Alive when both values appear; any other value has no effect.
    	if (close) {
    		ConnectionHeaders.closeConnection((p) request);
    	} else if (keepAlive) {
    		ConnectionHeaders.keepAlive(request);
    	}
    }

}
