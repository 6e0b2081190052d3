package com.velderia.util.net.http.core;

import com.velderia.a.a.a.a.e_2;
import com.velderia.a.a.a.a.p;
import com.velderia.a.a.a.a.x;

public class ConnectionHeaders
{
	public static void setConnectionHeader(p entity, String value)
	{
		entity.d("Connection");
		entity.b("Connection", value);
	}

	public static void setAllHeaders(p entity, final e_2[] headers)
	{
		entity.a(headers);
	}

	public static e_2[] getAllHeaders(p entity)
	{
		// A null entity yields the shared empty array instead of null.
		return entity == null ? HeaderUtils.EMPTY_HEADERS : entity.d();
	}

	public static boolean isKeepAlive(final p entity)
	{
		final e_2[] connHeaders = entity.b("Connection");
		boolean keepAlive = false;
		// A "Close" value wins at once, whatever its position. Each value is compared whole, so a
		// list such as "keep-alive, Upgrade" matches neither token.
		for (e_2 header : connHeaders)
		{
			String value = header.c();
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
		return keepAlive || entity.c().c(x.c);
	}

	public static void closeConnection(p entity)
	{
		setConnectionHeader(entity, "Close");
	}

	public static void keepAlive(p response)
	{
		setConnectionHeader(response, "Keep-Alive");
	}
}
