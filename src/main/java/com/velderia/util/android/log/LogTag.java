/*
 * Builds log tags from a class or a plain name, keeping the name and a copy padded with spaces
 * toward 23 characters.
 */
package com.velderia.util.android.log;

import com.velderia.util.StringBuilderUtils;

public final class LogTag
{
	private static int instanceCount = 0;

	private final String tag;
	private final String paddedTag;

	public static LogTag forClass(final Class<?> type)
	{
		return forName(LogTags.buildTag(type, "_"));
	}

	public static LogTag forName(final String name)
	{
		return new LogTag(name);
	}

	private LogTag(final String name)
	{
		tag = name;
		// A name of length 10 asks for 13 spaces.
		final int tagPaddingNeeded = 23 - name.length();
		final StringBuilder sb = new StringBuilder(23).append(name);
		paddedTag = StringBuilderUtils.appendRepeated(sb, ' ', tagPaddingNeeded).toString();
	}
}
