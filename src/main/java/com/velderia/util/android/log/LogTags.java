package com.velderia.util.android.log;

public class LogTags
{
	/**
	 * 23 characters is the Android log tag limit. Example: prefix "_" plus a 30-character full
	 * name gives 31, so the simple name is used instead.
	 */
	public static String buildTag(final Class<?> type, final String contextPrefix)
	{
		// Prefer to use the full name
		String tag = contextPrefix + type.getName();
		// If that is too long, prefer to use the simple name
		if (tag.length() > 23)
		{
			tag = contextPrefix + type.getSimpleName();
			// If that is also too long, truncate what we have
			if (tag.length() > 23)
			{
				tag = tag.substring(0, 23);
			}
		}
		return tag;
	}
}
