/*
 * Returns the smaller of two ints.
 */
package com.velderia.util;

public class MathUtils {
	public static int min(int value1, int value2) {
		return value1 < value2 ? value1 : value2;
	}
	
}
