/*
 * Null-safe readers of a request line: the method upper-cased, the raw URI, and that URI parsed
 * into a RequestTarget.
 */
package com.velderia.util.net.http.core;

import org.apache.http.RequestLine;
import com.velderia.interceptor.license.RequestTarget;

public class RequestLineUtils
{
	public static String getMethod(final RequestLine requestLine)
	{
		String result;

		if (requestLine == null)
		{
			result = null;
		}
		else
		{
			result = requestLine.getMethod().toUpperCase();
		}
		return result;
	}

	public static String getRequestUri(final RequestLine line)
	{
		return line == null ? null : line.getUri();
	}

	public static RequestTarget toRequestTarget(RequestLine requestLine)
	{
		final String rawUri = getRequestUri(requestLine);
		// A null line or URI gives null without calling tryParse.
		return rawUri == null ? null : RequestTarget.tryParse(rawUri);
	}
}
