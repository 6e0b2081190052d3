/*
 * Reads a context attribute as the caller's type; a mismatch throws ClassCastException at the
 * assignment.
 */
package com.velderia.util.net.http.core.protocol;

import org.apache.http.protocol.HttpContext;

public class HttpContextUtils
{
	@SuppressWarnings("unchecked")
	public static <T> T getAttribute(final HttpContext context, final String name)
	{
		return (T)context.getAttribute(name);
	}
}
