/*
 * Wraps another PermissionPolicy and remembers its answer for each uid in a ConcurrentHashMap, so
 * the delegate is normally asked only once per uid.
 */
package com.velderia.interceptor.license;

import com.velderia.interceptor.Permission;
import com.velderia.interceptor.PermissionPolicy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResultCache implements PermissionPolicy
{
    private final PermissionPolicy delegate;
    private final Map<Integer, Permission> cache;

    public ResultCache(PermissionPolicy delegate)
    {
        this.delegate = delegate;
        this.cache = new ConcurrentHashMap<Integer, Permission>();
    }

    @Override
    public Permission permissionFor(int uid)
    {
        Permission permission;
        // uid -1 gets NOT_SPECIFIED without asking the delegate or adding a cache entry.
        if (uid == -1)
        {
            permission = Permission.NOT_SPECIFIED;
        }
        else
        {
            permission = cache.get(uid);
            if (permission == null)
            {
                permission = delegate.permissionFor(uid);
                // Get and put are separate steps, so two threads that miss at the same time may
                // both call the delegate; the later put wins.
                cache.put(uid, permission);
            }
        }
        return permission;
    }
}
