/*
 * Combines UrlFilters into one block decision: a request is blocked when any filter reports it
 * blocked. Filters are checked in order, and the first hit ends the loop. create picks the filters
 * from config.mode. Mode "B" adds the path-pattern and domain-list filters after the rule filter,
 * and any other value uses the rule filter alone.
 */
package com.velderia.interceptor.filter;

import org.apache.http.HttpRequest;
import com.velderia.interceptor.DomainPermissions;
import com.velderia.interceptor.ProxyConfig;
import com.velderia.interceptor.license.RequestTarget;

public final class FilterChain {

	private final UrlFilter[] filters;

	public FilterChain(UrlFilter... filters) {
		this.filters = filters;
	}

	public static FilterChain create(ProxyConfig config, DomainPermissions rules) {
		return "B".equals(config.mode)
					? new FilterChain(new RuleFilter(rules), new PathPatternFilter(), new DomainBlockFilter())
					: new FilterChain(new RuleFilter(rules));
	}

	public boolean matches(HttpRequest request, RequestTarget target) {
		boolean result = false;
		// An empty chain blocks nothing.
		for (UrlFilter filter : filters) {
			if (filter.isBlocked(request, target)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
