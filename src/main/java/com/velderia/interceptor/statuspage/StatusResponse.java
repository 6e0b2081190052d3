package com.velderia.interceptor.statuspage;

import com.velderia.a.a.a.a.p;
import com.velderia.a.a.a.a.t;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.interceptor.ProxyContext;

/**
 * Answers with an empty body and a fixed status code, such as 404 or 408.
 */
public class StatusResponse implements ErrorResponder {

	public static final StatusResponse NOT_FOUND = new StatusResponse(404);
	public static final StatusResponse REQUEST_TIMEOUT = new StatusResponse(408);

	private final int statusCode;

	public StatusResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public void respond(t response, ProxyContext context) {
        ResponseHelper.setEmptyResponse(response, statusCode);
        // Called for its side effect; the returned entity is discarded.
        ResponseHelper.getEntity((p) response);
	}

}
