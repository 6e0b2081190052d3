/*
 * Blocks requests whose raw target contains any of a fixed set of fragments. Host matching keeps
 * the base default of false, and a null path counts as no match.
 */
package com.velderia.interceptor.filter;

public final class PathPatternFilter extends UrlFilter {

	private static final String[] urlPatterns = {
		"ads.js",
		"/ad/",
		"/ads/",
		"/adsv/",
		"/bdv/",
		"/adfurikun/",
		"/ad_",
		"cb=INSERT_RANDOM_NUMBER_HERE",
		"bing.com/rms",
	};

	@Override
	protected boolean matchesPath(String path) {
		if (path != null) {
			for (String candidate : urlPatterns) {
				if (path.contains(candidate)) {
					return true;
				}
			}
		}
		return false;
	}

}
