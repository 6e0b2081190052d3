/*
 * Clones an HTTP request onto a new URI: the method is read from the source request line and
 * upper-cased, a factory builds the new request, then the source's headers and, where both sides
 * can carry one, its entity are copied onto it. The request-line getter tolerates null, and the
 * entity getter returns null for requests that cannot carry a body.
 */
package com.velderia.util.net.http.core;

import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;

public class RequestFactory
	extends ConnectionHeaders
{
	public static RequestLine getRequestLine(final HttpRequest request)
	{
		RequestLine result;
		if (request == null)
		{
			result = null;
		}
		else
		{
			result = request.getRequestLine();
		}
		return result;
	}

	public static HttpRequest createRequest(final HttpRequest source
		, String requestUri)
		throws MethodNotSupportedException
	{
		// DefaultHttpRequestFactory throws MethodNotSupportedException for methods it does not
		// know.
		return createRequestWith(source, requestUri, DefaultHttpRequestFactory.INSTANCE);
	}

	public static HttpRequest createRequestWith(final HttpRequest source
		, final String requestUri, final HttpRequestFactory requester)
		throws MethodNotSupportedException
	{
		// Source "post" becomes "POST", so the factory builds an entity-enclosing request and the
		// source body carries over.
		final HttpRequest result = requester.newHttpRequest(getMethod(source), requestUri);
		// setHeaders replaces any headers the factory added with the source's full set.
		setAllHeaders(result, getAllHeaders(source));
		setEntityIfPresent(result, getEntity(source));
		return result;
	}

	public static void setEntity(HttpEntityEnclosingRequest request, final HttpEntity entity)
	{
		request.setEntity(entity);
	}

	public static void setEntityIfPresent(HttpRequest result, final HttpEntity entity)
	{
		// Requests that are not an HttpEntityEnclosingRequest get no entity; for one, the entity is
		// set even when null.
		if (result instanceof HttpEntityEnclosingRequest)
		{
			setEntity((HttpEntityEnclosingRequest)result, entity);
		}
	}

	public static String getMethod(final HttpRequest request)
	{
		return RequestLineUtils.getMethod(request.getRequestLine());
	}

	public static HttpEntity getEntity(HttpRequest source)
	{
		HttpEntity result;
		if (source instanceof HttpEntityEnclosingRequest)
		{
			result = ((HttpEntityEnclosingRequest)source).getEntity();
		}
		else
		{
			result = null;
		}
		return result;
	}
}
