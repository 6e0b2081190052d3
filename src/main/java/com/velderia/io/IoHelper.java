/*
 * Inherits the static quiet-close helpers of IoUtils and adds no members of its own.
 */
package com.velderia.io;

public class IoHelper extends IoUtils {
	
}
