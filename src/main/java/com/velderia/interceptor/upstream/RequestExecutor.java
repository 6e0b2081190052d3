/*
 * Sends a request upstream over a given connection, using HttpCore's HttpRequestExecutor and the
 * interceptors passed to the constructor. execute rebuilds the client's request with the parsed
 * path and records both the outgoing request and the server's reply on the ProxyContext. It then
 * returns the reply.
 */
package com.velderia.interceptor.upstream;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.RequestFactory;
import com.velderia.interceptor.ProxyContext;

import java.io.IOException;

public class RequestExecutor {

	private final HttpProcessor processor;
	/**
	 * One executor and processor serve every call; each fetch creates its own BasicHttpContext, so
	 * no per-request context data carries over between requests.
	 */
	private final HttpRequestExecutor requestExecutor = new HttpRequestExecutor();

	public RequestExecutor(HttpRequestInterceptor... interceptors) {
		processor = new ImmutableHttpProcessor(interceptors);
	}

	private HttpResponse fetch(HttpRequest request, HttpClientConnection httpClientConnection) throws HttpException, IOException {
		org.apache.http.protocol.BasicHttpContext localContext = new org.apache.http.protocol.BasicHttpContext();
		// Request interceptors run before the request is written, and response interceptors run on
		// the reply after execute returns it.
		requestExecutor.preProcess(request, processor, localContext);
		HttpResponse response = requestExecutor.execute(request, httpClientConnection, localContext);
		requestExecutor.postProcess(response, processor, localContext);
		return response;
	}

	public HttpResponse execute(HttpRequest request, HttpClientConnection connection, ProxyContext pc) throws HttpException, IOException {
		String path = pc.getRequestTarget().path;
		// The outgoing request is built from the client's request with the parsed path rather than
		// the raw target.
		HttpRequest requestToServer = RequestFactory.createRequest(request, path);
		// Stored before sending, so the context holds the outgoing request even if fetch throws.
		pc.setRequestToServer(requestToServer);
		HttpResponse response = fetch(requestToServer, connection);
		pc.setServerResponse(response);
		return response;
	}

}
