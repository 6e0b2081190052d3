/*
 * Blocks a request when DomainPermissions resolves its host to DENY; any other result, ALLOW
 * included, leaves the decision to later filters in the chain.
 */
package com.velderia.interceptor.filter;

import com.velderia.interceptor.DomainPermissions;
import com.velderia.interceptor.Permission;

public final class RuleFilter extends UrlFilter {

	private final DomainPermissions rules;

	public RuleFilter(DomainPermissions rules) {
		this.rules = rules;
	}

	@Override
	protected boolean matchesHost(String host) {
		return rules.resolve(host) == Permission.DENY;
	}

}
