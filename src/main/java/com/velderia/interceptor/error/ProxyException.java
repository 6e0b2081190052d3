/*
 * Checked exception type carrying an optional message and no other state.
 */
package com.velderia.interceptor.error;

public class ProxyException extends Exception {

	public ProxyException() {
	}

	public ProxyException(String message) {
		super(message);
	}

}
