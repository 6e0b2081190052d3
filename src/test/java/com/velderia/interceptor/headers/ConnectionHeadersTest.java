/*
 * Checks how ConnectionHeaderInterceptor turns a client's Proxy-Connection header into a
 * Connection header, and how ConnectionHeaders decides and forces keep-alive. processed() builds a
 * request, runs the interceptor and asserts that Proxy-Connection is gone. connection() lists
 * every Connection value so the cases can compare them as arrays.
 */
package com.velderia.interceptor.headers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velderia.util.net.http.core.ConnectionHeaders;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/** Proxy-Connection turned into Connection, and when a connection counts as kept alive. */
public class ConnectionHeadersTest {

	private static HttpRequest processed(HttpVersion version, String... headers) {
		final HttpRequest request = new BasicHttpRequest("GET", "http://h.example/", version);
		// Header names and values alternate in the varargs, so an odd count would read past the
		// end.
		for (int i = 0; i < headers.length; i += 2) request.addHeader(headers[i], headers[i + 1]);
		// The interceptor is run with a null context, so it must get by on the request alone.
		new ConnectionHeaderInterceptor().process(request, null);
		assertFalse(request.containsHeader("Proxy-Connection"));
		return request;
	}

	private static String[] connection(HttpMessage message) {
		final Header[] headers = message.getHeaders("Connection");
		final String[] values = new String[headers.length];
		for (int i = 0; i < headers.length; i++) values[i] = headers[i].getValue();
		return values;
	}

	@Test
	public void proxyConnectionBecomesConnection() {
		final HttpRequest keep = processed(HttpVersion.HTTP_1_0, "Proxy-Connection", "keep-alive");
		assertArrayEquals(new String[]{"Keep-Alive"}, connection(keep));
		assertTrue(ConnectionHeaders.isKeepAlive(keep));

		final HttpRequest close = processed(HttpVersion.HTTP_1_1, "Proxy-Connection", "close");
		assertArrayEquals(new String[]{"Close"}, connection(close));
		assertFalse(ConnectionHeaders.isKeepAlive(close));

		// Two Proxy-Connection headers, Keep-Alive then Close, collapse to a single "Close".
		assertArrayEquals(new String[]{"Close"}, connection(processed(HttpVersion.HTTP_1_1,
				"Proxy-Connection", "Keep-Alive", "Proxy-Connection", "Close")));
		// an explicit Connection header wins and is left alone
		assertArrayEquals(new String[]{"close"}, connection(processed(HttpVersion.HTTP_1_1,
				"Connection", "close", "Proxy-Connection", "keep-alive")));
		// A value that is neither keep-alive nor close, such as Upgrade, produces no Connection
		// header at all.
		assertEquals(0, connection(processed(HttpVersion.HTTP_1_1, "Proxy-Connection", "Upgrade")).length);
	}

	@Test
	public void keepAliveFollowsConnectionThenVersion() {
		// Without a Connection header the version decides: HTTP/1.1 is kept alive and HTTP/1.0 is
		// not, unless it carries keep-alive.
		assertTrue(ConnectionHeaders.isKeepAlive(new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK")));
		assertFalse(ConnectionHeaders.isKeepAlive(new BasicHttpResponse(HttpVersion.HTTP_1_0, 200, "OK")));
		final BasicHttpResponse old = new BasicHttpResponse(HttpVersion.HTTP_1_0, 200, "OK");
		old.addHeader("Connection", "keep-alive");
		assertTrue(ConnectionHeaders.isKeepAlive(old));
		// When any Connection value is close, the message is not kept alive, even next to
		// Keep-Alive.
		final BasicHttpResponse closing = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		closing.addHeader("Connection", "Keep-Alive");
		closing.addHeader("Connection", "close");
		assertFalse(ConnectionHeaders.isKeepAlive(closing));
		// keepAlive replaces both Connection headers with a single "Keep-Alive".
		ConnectionHeaders.keepAlive(closing);
		assertArrayEquals(new String[]{"Keep-Alive"}, connection(closing));
	}
}
