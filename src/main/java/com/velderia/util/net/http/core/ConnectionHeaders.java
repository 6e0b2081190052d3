package com.velderia.util.net.http.core;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpVersion;

public class ConnectionHeaders
{
	public static void setConnectionHeader(HttpMessage entity, String value)
	{
		entity.removeHeaders("Connection");
		entity.setHeader("Connection", value);
	}

	public static void setAllHeaders(HttpMessage entity, final Header[] headers)
	{
		entity.setHeaders(headers);
	}

	public static Header[] getAllHeaders(HttpMessage entity)
	{
		// A null entity yields the shared empty array instead of null.
		return entity == null ? HeaderUtils.EMPTY_HEADERS : entity.getAllHeaders();
	}

	public static boolean isKeepAlive(final HttpMessage entity)
	{
		final Header[] connHeaders = entity.getHeaders("Connection");
		boolean keepAlive = false;
		// A "Close" value wins at once, whatever its position. Each value is compared whole, so a
		// list such as "keep-alive, Upgrade" matches neither token.
		for (Header header : connHeaders)
		{
			String value = header.getValue();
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
		return keepAlive || entity.getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1);
	}

	public static void closeConnection(HttpMessage entity)
	{
		setConnectionHeader(entity, "Close");
	}

	public static void keepAlive(HttpMessage response)
	{
		setConnectionHeader(response, "Keep-Alive");
	}
}
