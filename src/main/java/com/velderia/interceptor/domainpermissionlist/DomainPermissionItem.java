/*
 * Immutable pairing of a domain with the permission shown for it in the list.
 */
package com.velderia.interceptor.domainpermissionlist;

import com.velderia.interceptor.Permission;

final class DomainPermissionItem
{
	final String domain;
	final Permission permission;

	DomainPermissionItem(String domain, Permission permission)
	{
		this.domain = domain;
		this.permission = permission;
	}
}
