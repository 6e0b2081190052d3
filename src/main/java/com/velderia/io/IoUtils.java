/*
 * Closes streams, readers and selectors while discarding any IOException, for cleanup paths where
 * a close failure must not replace the real outcome.
 */
package com.velderia.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.Selector;

public class IoUtils {
	public static void closeQuietly(Closeable closeable) {
		// Null and the three standard process streams are skipped, so callers can pass System.in,
		// System.out or System.err without closing them.
		if (closeable != null && closeable != System.in
			&& closeable != System.out && closeable != System.err) {

			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * A Selector argument binds to this more specific overload instead of the Closeable one.
	 */
	public static void closeQuietly(Selector selector) {
		if (selector != null) {
			try {
				selector.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

}
