package com.velderia.util.net.http.core;

import com.velderia.a.a.a.a.aa;
import com.velderia.a.a.a.a.ah;
import com.velderia.a.a.a.a.d.h;
import com.velderia.a.a.a.a.k;
import com.velderia.a.a.a.a.l;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.r;

public class RequestFactory
	extends ConnectionHeaders
{
	public static ah getRequestLine(final q request)
	{
		ah result;
		if (request == null)
		{
			result = null;
		}
		else
		{
			result = request.f();
		}
		return result;
	}

	public static q createRequest(final q source
		, String requestUri)
		throws aa
	{
		return createRequestWith(source, requestUri, h.a_4);
	}

	/**
	 * The source must be non-null, since getMethod reads its request line without a check. Method,
	 * headers and entity are copied to the new request in that order.
	 */
	public static q createRequestWith(final q source
		, final String requestUri, final r requester)
		throws aa
	{
		final q result = requester.a(getMethod(source), requestUri);
		setAllHeaders(result, getAllHeaders(source));
		setEntityIfPresent(result, getEntity(source));
		return result;
	}

	public static void setEntity(l request, final k entity)
	{
		request.a(entity);
	}

	public static void setEntityIfPresent(q result, final k entity)
	{
		// Requests that are not an l get no entity; for an l the entity is set even when null.
		if (result instanceof l)
		{
			setEntity((l)result, entity);
		}
	}

	public static String getMethod(final q request)
	{
		return RequestLineUtils.getMethod(request.f());
	}

	public static k getEntity(q source)
	{
		k result;
		// A null source also fails instanceof and yields null.
		if (source instanceof l)
		{
			result = ((l)source).b();
		}
		else
		{
			result = null;
		}
		return result;
	}
}
