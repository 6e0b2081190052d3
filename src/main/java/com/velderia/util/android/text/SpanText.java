/*
 * Appends text to a SpannableStringBuilder, optionally covering just the appended run with a span;
 * the bold and style helpers wrap the text in a StyleSpan and go through the same span path.
 */
package com.velderia.util.android.text;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class SpanText
{
	public static void appendText(final SpannableStringBuilder target, final CharSequence text)
	{
		target.append(text);
	}

	public static void appendChar(final SpannableStringBuilder target, final char c)
	{
		// A char of 0 appends nothing.
		if (c != 0)
		{
			target.append(c);
		}
	}

	public static void appendWithSpan(final SpannableStringBuilder target
		, final CharSequence text, final Object span)
	{
		appendWithSpanFlags(target, text, span, 0);
	}

	public static void appendWithSpanFlags(final SpannableStringBuilder target
		, final CharSequence text, final Object span, final int flags)
	{
		// Start is taken before appending, so the span covers only the new text: length 5 plus
		// "abc" spans 5 to 8.
		final int start = target.length();
		target.append(text);
		target.setSpan(span, start, target.length(), flags);
	}

	public static void appendBold(final SpannableStringBuilder target, final CharSequence text)
	{
		appendWithStyle(target, text, Typeface.BOLD);
	}

	public static void appendWithStyle(final SpannableStringBuilder target
		, final CharSequence text, final int style)
	{
		appendWithSpan(target, text, new StyleSpan(style));
	}
}
