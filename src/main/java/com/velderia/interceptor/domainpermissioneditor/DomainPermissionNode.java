/*
 * Represents one domain in a chain running from a given domain up through its broader parent
 * domains, each with the permission read from a DomainPermissions store. The public constructor
 * builds the whole chain at once by recursing through createParent, and each parent keeps the node
 * that made it as its child. permission is the editable value and savedPermission the value last
 * loaded or saved. effectivePermission resolves inheritance toward the parents.
 */
package com.velderia.interceptor.domainpermissioneditor;

import com.velderia.interceptor.DomainPermissions;
import com.velderia.interceptor.Permission;
import com.velderia.interceptor.license.DomainUtils;

final class DomainPermissionNode
{
	public final String domain;
	private final DomainPermissionNode child;
	private final DomainPermissionNode parent;
	public Permission savedPermission;
	public Permission permission;

    DomainPermissionNode(DomainPermissions domainPermissions, String domain)
	{
		this( domainPermissions, domain, null );
	}

	private DomainPermissionNode(DomainPermissions domainPermissions, String domain, DomainPermissionNode child)
	{
		this.domain = domain;

		this.child = child;
		this.parent = createParent( domainPermissions, domain );

		this.permission = domainPermissions.getPermission( domain );

		// Pending changes are detected by comparing these two fields.
		this.savedPermission = this.permission;
	}

	private DomainPermissionNode createParent(DomainPermissions domainPermissions, String child)
	{
		String parent = DomainUtils.getParentDomain( child );

		if( parent == null )
		{
			return null;
		}

		// A parent that has its own permission stays in the chain even without a registrable name,
		// so that value remains editable.
		if( DomainUtils.getRegistrableName( parent ) == null && domainPermissions.getPermission( parent ) == Permission.NOT_SPECIFIED )
		{
			// no registrable name and no permission set for the parent, so the chain ends here
			return null;
		}

		return new DomainPermissionNode( domainPermissions, parent, this );
	}

	/**
	 * Returns the first explicit value from this node upward: an unspecified node under a DENY
	 * parent gives DENY, and a chain with no explicit value gives ALLOW.
	 */
	Permission effectivePermission()
	{
		DomainPermissionNode node = this;
		while( node != null )
		{
			if( node.permission != Permission.NOT_SPECIFIED )
            {
		        return node.permission;
            }
			node = node.parent;
		}
		return Permission.ALLOW;
	}

	DomainPermissionNode getChild()
	{
		return this.child;
	}

	public DomainPermissionNode getParent()
	{
		return this.parent;
	}
}
