/*
 * Reads and writes the HTTP Connection header: the setters replace every existing Connection
 * header with one value, and isKeepAlive decides persistence from those headers and the protocol
 * version.
 */
package com.velderia.util.net.http.core;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpVersion;

public class ConnectionHeaders
{
	public static void setConnectionHeader(HttpMessage message, String value)
	{
		// Removing first leaves exactly one Connection header, even when several were present.
		message.removeHeaders("Connection");
		message.setHeader("Connection", value);
	}

	public static void setAllHeaders(HttpMessage message, final Header[] headers)
	{
		message.setHeaders(headers);
	}

	public static Header[] getAllHeaders(HttpMessage message)
	{
		// A null message yields the shared empty array instead of null.
		return message == null ? HeaderUtils.EMPTY_HEADERS : message.getAllHeaders();
	}

	public static boolean isKeepAlive(final HttpMessage message)
	{
		final Header[] connHeaders = message.getHeaders("Connection");
		// With no Connection headers the loop is skipped: HTTP/1.0 gives false, HTTP/1.1 gives
		// true.
		boolean keepAlive = false;
		for (Header header : connHeaders)
		{
			String value = header.getValue();
			// Close wins wherever it appears among the headers; values are matched whole, so
			// "keep-alive, Upgrade" matches neither token.
			if ("Close".equalsIgnoreCase(value))
			{
				return false;
			}
			if ("Keep-Alive".equalsIgnoreCase(value))
			{
				keepAlive = true;
			}
		}
		// Without a "Keep-Alive" token the protocol version decides
		return keepAlive || message.getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1);
	}

	public static void closeConnection(HttpMessage message)
	{
		setConnectionHeader(message, "Close");
	}

	public static void keepAlive(HttpMessage response)
	{
		setConnectionHeader(response, "Keep-Alive");
	}
}
