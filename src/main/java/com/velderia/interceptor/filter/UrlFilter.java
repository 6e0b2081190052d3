/*
 * Base filter. isBlocked checks the parsed host and then the raw target, stopping at the first
 * match. Subclasses override either hook, and both default to false, so a plain UrlFilter blocks
 * nothing.
 */
package com.velderia.interceptor.filter;

import org.apache.http.HttpRequest;
import com.velderia.interceptor.license.RequestTarget;

public class UrlFilter {

	public boolean isBlocked(HttpRequest request, RequestTarget target) {
		return matchesHost(target.host)
				|| matchesPath(target.rawTarget)
				;
	}

	protected boolean matchesHost(String host) {
		return false;
	}

	protected boolean matchesPath(String path) {
		return false;
	}

}
