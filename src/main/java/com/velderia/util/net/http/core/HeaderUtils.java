/*
 * Lookups over header arrays: findHeader returns the first header whose name matches
 * case-insensitively, and getValue turns a missing header into a null value.
 */
package com.velderia.util.net.http.core;

import org.apache.http.Header;

public class HeaderUtils
{
	public static final Header[] EMPTY_HEADERS = new Header[0];

	public static String getValue(final Header header)
	{
		String result;
		if (header == null)
		{
			result = null;
		}
		else
		{
			result = header.getValue();
		}
		return result;
	}

	public static String getHeaderValue(Header[] headers
		, final String targetName)
	{
		return getValue(findHeader(headers, targetName));
	}

	public static Header findHeader(Header[] headers, final String targetName)
	{
		Header result = null;
		// A null name finds nothing; the array itself must be non-null.
		if (targetName != null)
		{
			for (int i = 0; i < headers.length; i++)
			{
				final Header header = headers[i];
				if (targetName.equalsIgnoreCase(header.getName()))
				{
					result = header;
					break;
				}
			}
		}
		return result;
	}
}
