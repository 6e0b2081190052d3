package com.velderia.interceptor.license;

import com.velderia.a.a.a.a.h_2;
import com.velderia.log.LogFactory;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps one resource taken from owner and hands it back exactly once; reuse is off unless
 * setReusable(true) is called first.
 */
public class ManagedResource<E extends com.velderia.a.a.a.a.h.d<?, h_2>>
{
    private static final Logger LOG = LogFactory.getLogger(ManagedResource.class);
    private final com.velderia.a.a.a.a.h.c<?, E> owner;
    private E resource;
    private boolean reusable;

    private ManagedResource(com.velderia.a.a.a.a.h.c<?, E> owner, E resource, boolean reusable)
    {
        this.owner = owner;
        this.resource = resource;
        this.reusable = reusable;
        resource.a(0L, TimeUnit.SECONDS);
    }

    public static <E extends com.velderia.a.a.a.a.h.d<?, h_2>> ManagedResource<E> create(
        com.velderia.a.a.a.a.h.c<?, E> owner, E resource)
    {
        return new ManagedResource<E>(owner, resource, false);
    }

    /**
     * Must not be called after release, since resource is then null.
     */
    public h_2 getHandle()
    {
        return resource.d();
    }

    public void setReusable(boolean reusable)
    {
        this.reusable = reusable;
    }

    /**
     * Calling again does nothing. resource is cleared even when owner.a throws; only
     * IllegalStateException is swallowed and logged, others propagate.
     */
    public void release()
    {
        if (resource != null)
        {
            try
            {
                owner.a(resource, reusable);
            }
            catch (IllegalStateException e)
            {
                LOG.log(Level.WARNING, e.toString(), e);
            }
            finally
            {
                resource = null;
            }
        }
    }
}
