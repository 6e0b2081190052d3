/*
 * Connection reuse strategy that lets an explicit Connection header decide through
 * ResponseHelper.isKeepAlive, and otherwise falls back to the default strategy's rules.
 */
package com.velderia.util.net.http.core.impl;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.protocol.HttpContext;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.ResponseHelper;

public class ConnectionAwareHandler extends DefaultConnectionReuseStrategy
{
	@Override
	public boolean keepAlive(final HttpResponse response, final HttpContext context)
	{
		boolean result;
		if (response.containsHeader("Connection"))
		{
			// A Close value yields false here even on HTTP/1.1.
			result = ResponseHelper.isKeepAlive(response);
		}
		else
		{
			result = super.keepAlive(response, context);
		}
		return result;
	}
}
