package com.velderia.interceptor.upstream;

import com.velderia.a.a.a.a.aa;
import com.velderia.a.a.a.a.ae;
import com.velderia.a.a.a.a.h_2;
import com.velderia.a.a.a.a.i.g;
import com.velderia.a.a.a.a.i.h;
import com.velderia.a.a.a.a.i.l;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.s;
import com.velderia.a.a.a.a.t;
import com.velderia.util.net.http.core.RequestFactory;
import com.velderia.interceptor.ProxyContext;

import java.io.IOException;

public class RequestExecutor {

	private final g executor;
	private final h pipeline = new h();

	public RequestExecutor(s... interceptors) {
		executor = new l(interceptors);
	}

	/**
	 * A fresh context per exchange is shared by request processing, the send and response
	 * processing, in that order.
	 */
	private t fetch(q request, h_2 httpClientConnection) throws aa, ae, IOException {
		com.velderia.a.a.a.a.i.a localContext = new com.velderia.a.a.a.a.i.a();
		pipeline.a(request, executor, localContext);
		t response = pipeline.a(request, httpClientConnection, localContext);
		pipeline.a(response, executor, localContext);
		return response;
	}

	/**
	 * The outgoing request is rebuilt from the target's path. It is stored on pc before sending,
	 * so it stays recorded even if the fetch throws. The server response is stored only on
	 * success.
	 */
	public t execute(q request, h_2 connection, ProxyContext pc) throws aa, ae, IOException {
		String path = pc.getRequestTarget().path;
		q requestToServer = RequestFactory.createRequest(request, path);
		pc.setRequestToServer(requestToServer);
		t response = fetch(requestToServer, connection);
		pc.setServerResponse(response);
		return response;
	}

}
