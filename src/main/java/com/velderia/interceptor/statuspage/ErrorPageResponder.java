package com.velderia.interceptor.statuspage;

import org.apache.http.HttpResponse;
import com.velderia.interceptor.ProxyConfig;
import com.velderia.interceptor.ProxyContext;

/**
 * Answers a blocked request with an empty 404 and keeps the client connection open.
 */
public class ErrorPageResponder implements ErrorResponder {

	public ErrorPageResponder(ProxyConfig config) {
	}

	@Override
	public void respond(HttpResponse response, ProxyContext context) {
		StatusResponse.NOT_FOUND.respond(response, context);
	}

}
