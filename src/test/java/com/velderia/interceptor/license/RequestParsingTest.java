package com.velderia.interceptor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.ProtocolException;
import org.apache.http.message.BasicHttpRequest;
import org.junit.Test;

/** How a request line's target is taken apart: absolute, authority and origin forms. */
public class RequestParsingTest {

	private static void assertTarget(String raw, String host, int port, String path) throws ProtocolException {
		final RequestTarget target = new RequestTarget(raw);
		assertEquals(raw, host, target.host);
		assertEquals(raw, port, target.port);
		assertEquals(raw, path, target.path);
		assertEquals(raw, target.rawTarget);
	}

	@Test
	public void splitsEachFormOfTarget() throws Exception {
		// absolute form: the path (with its query) is what goes upstream, the port defaults by scheme
		assertTarget("http://h.example:8080/a/b?c=1", "h.example", 8080, "/a/b?c=1");
		assertTarget("http://h.example/", "h.example", 80, "/");
		assertTarget("https://h.example", "h.example", 443, "/");
		assertEquals("http://h.example:8080", new RequestTarget("http://h.example:8080/x").authority);
		// authority form, as CONNECT sends it
		assertTarget("h.example:443", "h.example", 443, null);
		// origin form and a host without a port: no host or port to connect to
		assertTarget("/only/path", null, -1, "/only/path");
		assertTarget("h.example", null, -1, "h.example");
		assertEquals("*", new RequestTarget("*").wildcard);
		assertEquals("h.example", RequestTarget.fromRequest(new BasicHttpRequest("GET", "http://h.example/x")).host);
	}

	@Test
	public void aBadPortIsNoUsableTarget() throws Exception {
		try {
			new RequestTarget("h.example:https");
			throw new AssertionError("accepted a port that is no number");
		} catch (ProtocolException expected) {
			// a protocol error
		}
		assertNull(RequestTarget.tryParse("h.example:").host);
		assertNull(RequestTarget.tryParse(null));
		assertNull(new RequestTarget("http://h.example:port/x").host);
	}
}
