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

	private final HttpProcessor executor;
	private final HttpRequestExecutor pipeline = new HttpRequestExecutor();

	public RequestExecutor(HttpRequestInterceptor... interceptors) {
		executor = new ImmutableHttpProcessor(interceptors);
	}

	/**
	 * A fresh context per exchange is shared by request processing, the send and response
	 * processing, in that order.
	 */
	private HttpResponse fetch(HttpRequest request, HttpClientConnection httpClientConnection) throws HttpException, IOException {
		org.apache.http.protocol.BasicHttpContext localContext = new org.apache.http.protocol.BasicHttpContext();
		pipeline.preProcess(request, executor, localContext);
		HttpResponse response = pipeline.execute(request, httpClientConnection, localContext);
		pipeline.postProcess(response, executor, localContext);
		return response;
	}

	/**
	 * The outgoing request is rebuilt from the target's path. It is stored on pc before sending,
	 * so it stays recorded even if the fetch throws. The server response is stored only on
	 * success.
	 */
	public HttpResponse execute(HttpRequest request, HttpClientConnection connection, ProxyContext pc) throws HttpException, IOException {
		String path = pc.getRequestTarget().path;
		HttpRequest requestToServer = RequestFactory.createRequest(request, path);
		pc.setRequestToServer(requestToServer);
		HttpResponse response = fetch(requestToServer, connection);
		pc.setServerResponse(response);
		return response;
	}

}
