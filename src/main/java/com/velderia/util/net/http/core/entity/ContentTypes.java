/*
 * Holds shared content types and turns an entity or a raw header string into a ContentType,
 * returning null for null input or when parsing throws ParseException.
 */
package com.velderia.util.net.http.core.entity;

import org.apache.http.ParseException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.HttpEntity;

public class ContentTypes
{

	/**
	 * text/html with an explicit UTF-8 charset.
	 */
	public static final ContentType UTF8_HTML =
		ContentType.TEXT_HTML.withCharset("UTF-8");

	public static final ContentType GIF =
		ContentType.create("image/gif");

	/**
	 * Returns null for a null entity and also when ContentType.get throws ParseException.
	 */
	public static ContentType fromEntity(final HttpEntity entity)
	{
		ContentType result = null;
		if (entity != null)
		{
			try
			{
				result = ContentType.get(entity);
			}
			catch (final ParseException ignored)
			{
				// Ignored
			}
		}
		return result;
	}

	public static ContentType parse(final String raw)
	{
		ContentType result;
		if (raw == null)
		{
			result = null;
		}
		else
		{
			// The raw string is set as a temporary entity's Content-Type header so ContentType.get
			// can parse it.
			final AbstractHttpEntity entity = new BasicHttpEntity();
			entity.setContentType(raw);
			result = fromEntity(entity);
		}
		return result;

	}

	public static String getMimeType(final ContentType type)
	{
		return type == null ? null : type.getMimeType();
	}
}
