package com.velderia.util.net.http.core;

import com.velderia.a.a.a.a.e_2;

public class HeaderUtils
{
	/**
	 * A shared zero-length array stands for "no headers".
	 */
	public static final e_2[] EMPTY_HEADERS = new e_2[0];

	public static String getValue(final e_2 header)
	{
		String result;
		if (header == null)
		{
			result = null;
		}
		else
		{
			result = header.c();
		}
		return result;
	}

	public static String getHeaderValue(e_2[] headers
		, final String targetName)
	{
		return getValue(findHeader(headers, targetName));
	}

	/**
	 * Header names match case-insensitively and the first match wins. A null name gives null; the
	 * array and its elements must be non-null.
	 */
	public static e_2 findHeader(e_2[] headers, final String targetName)
	{
		e_2 result = null;
		if (targetName != null)
		{
			for (int i = 0; i < headers.length; i++)
			{
				final e_2 header = headers[i];
				if (targetName.equalsIgnoreCase(header.b()))
				{
					result = header;
					break;
				}
			}
		}
		return result;
	}
}
