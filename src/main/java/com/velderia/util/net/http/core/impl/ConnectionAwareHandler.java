package com.velderia.util.net.http.core.impl;

import com.velderia.a.a.a.a.d.g;
import com.velderia.a.a.a.a.i.c;
import com.velderia.a.a.a.a.t;
import com.velderia.util.net.http.core.ResponseHelper;

public class ConnectionAwareHandler extends g
{
	@Override
	public boolean a(final t response, final c context)
	{
		boolean result;
		// Only an explicit Connection header overrides the superclass decision.
		if (response.a("Connection"))
		{
			result = ResponseHelper.isKeepAlive(response);
		}
		else
		{
			result = super.a(response, context);
		}
		return result;
	}
}
