package com.velderia.util.net.http.core;

import com.velderia.a.a.a.a.ah;
import com.velderia.interceptor.license.RequestTarget;

public class RequestLineUtils
{
	public static String getMethod(final ah requestLine)
	{
		String result;

		if (requestLine == null)
		{
			result = null;
		}
		else
		{
			// Uppercasing lets callers compare methods such as "GET" regardless of the client's
			// case.
			result = requestLine.a().toUpperCase();
		}
		return result;
	}

	public static String getRequestUri(final ah line)
	{
		return line == null ? null : line.c();
	}

	public static RequestTarget toUri(ah requestLine)
	{
		final String rawUri = getRequestUri(requestLine);
		// Null when there is no line or no URI; otherwise tryParse decides the result.
		return rawUri == null ? null : RequestTarget.tryParse(rawUri);
	}
}
