/*
 * Takes a substring whose end index is clamped to the string length, and returns null for null
 * input.
 */
package com.velderia.util;

public class Substrings {
    public static String substringClamped(String value, int beginIndex, int endIndex) {
        // For example, "hello" with 1 and 10 gives "ello". beginIndex is not clamped.
        return value == null ? null : value.substring(beginIndex, MathUtils.min(endIndex, value.length()));
    }

}
