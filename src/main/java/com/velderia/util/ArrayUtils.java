/*
 * Array helpers that treat a null array as empty and accept negative indexes.
 */
package com.velderia.util;

public class ArrayUtils {
	public static <T> T getOrDefault(T[] array, int index, T defaultValue) {
		// negative indexes count from the end of the array
		if (index < 0) {
			// For example, with length 5, index -1 becomes 4, while -6 becomes -1 and returns the
			// default.
			index += array.length;
		}
		
		return index >= 0 && index < array.length ? array[index] : defaultValue; 
 	}
	
	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length <= 0;
	}

	public static <T> int length(T[] array) {
		return array == null ? 0 : array.length;
	}
	
}
