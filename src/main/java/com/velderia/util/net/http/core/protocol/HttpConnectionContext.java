/*
 * Removes the connection stored in an HttpContext under "http.connection", the key HttpCore uses
 * for it.
 */
package com.velderia.util.net.http.core.protocol;

import org.apache.http.protocol.HttpContext;

public class HttpConnectionContext
	extends HttpContextUtils
{
	public static void removeConnectionAttribute(HttpContext context)
	{
		context.removeAttribute("http.connection");
	}
}
