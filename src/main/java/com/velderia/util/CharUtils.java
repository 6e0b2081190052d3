/*
 * Converts a char to a one-character string, mapping the NUL char to the empty string.
 */
package com.velderia.util;

public class CharUtils {
	public static String charToString(char value) {
		return value != 0 ? Character.toString(value) : "";
	}

}
