/*
 * Writes status, body and length headers onto an HTTP response, inheriting the Connection-header
 * helpers; setEntity keeps Content-Length and Content-Type in step with the body it attaches.
 */
package com.velderia.util.net.http.core;

import org.apache.http.StatusLine;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class ResponseHelper
	extends ConnectionHeaders
{
	public static StatusLine getStatusLine(HttpResponse response)
	{
		return response.getStatusLine();
	}

	public static void setStatusLine(HttpResponse response, final  StatusLine statusLine)
	{
		response.setStatusLine(statusLine);
	}

	public static void setStatusCode(final HttpResponse response, final int statusCode)
	{
		response.setStatusCode(statusCode);
	}

	public static void setStatusWithReason(HttpResponse response, int statusCode, String reason)
	{
		response.setStatusCode(statusCode);
		response.setReasonPhrase(reason);
	}

	public static void setEntity(HttpResponse response, HttpEntity entity)
	{
		// A null entity leaves the response unchanged, including any earlier body.
		if (entity != null)
		{
			response.setEntity(entity);
			final long contentLength = entity.getContentLength();
			// A negative length means unknown, so no header is set; a length of 42 writes
			// "Content-Length: 42".
			if (contentLength >= 0)
			{
				setContentLength(response, contentLength);
			}
			final Header contentTypeHeader = entity.getContentType();
			if (contentTypeHeader != null)
			{
				// setHeader replaces any existing Content-Type header with the entity's.
				response.setHeader(contentTypeHeader);
			}
		}
	}

	public static void setContentLength(HttpResponse response, long contentLength)
	{
		response.setHeader("Content-Length", Long.toString(contentLength));
	}

	public static void sendConnectionEstablished(final HttpResponse httpResponse)
	{
		setStatusWithReason(httpResponse, 200, "Connection Established");
	}

	public static void setEmptyResponse(HttpResponse response, int statusCode)
	{
		response.setStatusCode(statusCode);
		// Only the header is written; an entity set earlier stays attached.
		response.setHeader("Content-Length", "0");
	}

	public static HttpEntity getEntity(HttpResponse response)
	{
		return response == null ? null : response.getEntity();
	}
}
