/*
 * Chainable StringBuilder append helpers that inherit isEmpty from StringUtils. In appendRepeated,
 * count 2 appends 3 chars, 0 appends one, and -1 appends none.
 */
package com.velderia.util;

public class StringBuilderUtils extends StringUtils {
	// appends ch count + 1 times
	public static StringBuilder appendRepeated(StringBuilder b, char ch, int count) {
		while (count-- >= 0) b.append(ch);
		return b;
	}

	public static StringBuilder appendInt(StringBuilder b, int value) {
		b.append(value);
		return b;
	}
	
	public static void appendIfNotEmpty(StringBuilder b, char prefix, CharSequence value) {
		// A null or empty value appends nothing, not even the prefix.
		if (!isEmpty(value)) {
			b.append(prefix).append(value);
		}
	}

}
