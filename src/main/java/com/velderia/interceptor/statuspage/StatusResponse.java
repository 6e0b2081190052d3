/*
 * ErrorResponder that answers with an empty body and a fixed status code while keeping the
 * connection alive; NOT_FOUND and REQUEST_TIMEOUT are shared instances for 404 and 408.
 */
package com.velderia.interceptor.statuspage;

import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.interceptor.ProxyContext;

public class StatusResponse implements ErrorResponder {

	public static final StatusResponse NOT_FOUND = new StatusResponse(404);
	public static final StatusResponse REQUEST_TIMEOUT = new StatusResponse(408);

	private final int statusCode;

	/**
	 * The code is stored as given, with no range check.
	 */
	public StatusResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public void respond(HttpResponse response, ProxyContext context) {
        ResponseHelper.setEmptyResponse(response, statusCode);
        // Keeps the client connection open for its next request.
        ResponseHelper.keepAlive(response);
	}

}
