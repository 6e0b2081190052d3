package com.velderia.util.net.http.core.protocol;

import com.velderia.a.a.a.a.i.c;

public class HttpContextUtils
{
	@SuppressWarnings("unchecked")
	public static <T> T getAttribute(final c context, final String name)
	{
		// Unchecked cast; a wrong T fails with ClassCastException at the caller.
		return (T)context.a(name);
	}
}
