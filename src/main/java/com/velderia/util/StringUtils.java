/*
 * Char sequence checks for emptiness and for being exactly one given char.
 */
package com.velderia.util;

public class StringUtils {
	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() <= 0;
	}

	public static boolean isSingleChar(CharSequence value, char ch) {
		// Unlike isEmpty, this throws NullPointerException on null.
		return value.length() == 1 && value.charAt(0) == ch;
	}
	
}
