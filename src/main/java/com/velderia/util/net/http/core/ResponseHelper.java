package com.velderia.util.net.http.core;

import com.velderia.a.a.a.a.ai;
import com.velderia.a.a.a.a.e_2;
import com.velderia.a.a.a.a.k;
import com.velderia.a.a.a.a.t;

public class ResponseHelper
	extends ConnectionHeaders
{
	public static ai getStatusLine(t response)
	{
		return response.a();
	}

	public static void setStatusLine(t response, final  ai statusLine)
	{
		response.a(statusLine);
	}

	public static void setStatusCode(final t response, final int statusCode)
	{
		response.a(statusCode);
	}

	public static void setStatusWithReason(t response, int statusCode, String reason)
	{
		response.a(statusCode);
		response.e(reason);
	}

	public static void setEntity(t response, k entity)
	{
		// A null entity leaves the response untouched.
		if (entity != null)
		{
			response.a(entity);
			final long contentLength = entity.b();
			// A negative length adds no Content-Length; a length of 512 adds "Content-Length:
			// 512".
			if (contentLength >= 0)
			{
				setContentLength(response, contentLength);
			}
			final e_2 contentTypeHeader = entity.c();
			// The content type is copied only when the entity supplies one.
			if (contentTypeHeader != null)
			{
				response.b(contentTypeHeader);
			}
		}
	}

	public static void setContentLength(t response, long contentLength)
	{
		response.b("Content-Length", Long.toString(contentLength));
	}

	public static void sendConnectionEstablished(final t httpResponse)
	{
		// 200 with this reason phrase is the customary reply to a CONNECT request.
		setStatusWithReason(httpResponse, 200, "Connection Established");
	}

	public static void setEmptyResponse(t response, int statusCode)
	{
		response.a(statusCode);
		// An explicit zero length tells the client there is no body.
		response.b("Content-Length", "0");
	}

	public static k getEntity(t response)
	{
		return response == null ? null : response.b();
	}
}
