package com.velderia.util.net.http.core.protocol;

import com.velderia.a.a.a.a.i.c;

public class HttpConnectionContext
	extends HttpContextUtils
{
	public static void setConnectionAttribute(c context)
	{
		// Code reading this attribute must use the identical name.
		context.b("http.connection");
	}
}
