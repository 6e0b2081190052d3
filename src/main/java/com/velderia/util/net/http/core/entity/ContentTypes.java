package com.velderia.util.net.http.core.entity;

import com.velderia.a.a.a.a.ad;
import com.velderia.a.a.a.a.c.a;
import com.velderia.a.a.a.a.c.b;
import com.velderia.a.a.a.a.c.e;
import com.velderia.a.a.a.a.k;

public class ContentTypes
{

	public static final e UTF8_TEXT =
		e.i_3.b("UTF-8");

	public static final e GIF =
		e.a("image/gif");

	/**
	 * Returns null for a null entity and also when e.a throws ad.
	 */
	public static e fromEntity(final k entity)
	{
		e result = null;
		if (entity != null)
		{
			try
			{
				result = e.a(entity);
			}
			catch (final ad ignored)
			{
				// Ignored
			}
		}
		return result;
	}

	public static e parse(final String raw)
	{
		e result;
		// A null string gives null instead of reaching the parser.
		if (raw == null)
		{
			result = null;
		}
		else
		{
			final a entity = new b();
			entity.a(raw);
			result = fromEntity(entity);
		}
		return result;

	}

	public static String getMimeType(final e type)
	{
		// Null in, null out.
		return type == null ? null : type.a();
	}
}
