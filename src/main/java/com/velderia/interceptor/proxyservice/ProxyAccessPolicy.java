package com.velderia.interceptor.proxyservice;

import android.content.pm.PackageManager;

import com.velderia.b.a.service.pm.PackageUtils;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.Permission;
import com.velderia.interceptor.PermissionPolicy;

import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Decides proxy access from the calling uid.
 */
final class ProxyAccessPolicy implements PermissionPolicy {
    private static final Logger LOG = LogFactory.getLogger(ProxyAccessPolicy.class);

    private final PackageManager packageManager;

    ProxyAccessPolicy(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public Permission permissionFor(int uid) {
        /* Always allow our own applications to access the proxy. */
        final Permission permission;
        // A uid of -1 gives NOT_SPECIFIED without a package lookup.
        if (uid == -1) {
            permission = Permission.NOT_SPECIFIED;
        } else {
            final String packageName = PackageUtils.getPackageNameForUid(packageManager, uid);
            // ALLOW only when the package name has the "com.velderia." prefix. Every
            // other case is NOT_SPECIFIED, never an outright denial.
            permission = StringUtils.startsWith(packageName, "com.velderia.") ? Permission.ALLOW : Permission.NOT_SPECIFIED;
        }
        return permission;
    }
}
