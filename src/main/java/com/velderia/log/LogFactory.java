/*
 * Names each java.util.logging logger after the fully qualified class name, so loggers follow the
 * package hierarchy for configuration.
 */
package com.velderia.log;

import java.util.logging.Logger;

public final class LogFactory {
	public static Logger getLogger(Class<?> type) {
		return Logger.getLogger(type.getName());
	}
	
}
