/*
 * Request interceptor that strips every Referer header from each request it processes and leaves
 * all other headers and the context untouched.
 */
package com.velderia.interceptor.headers;

import org.apache.http.protocol.HttpContext;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;

/**
 * This interceptor removes the "Referer" header.
 */
public class RefererHeaderInterceptor implements HttpRequestInterceptor {
	@Override
	public void process(HttpRequest request, HttpContext context) {
		request.removeHeaders("Referer");
	}
}
