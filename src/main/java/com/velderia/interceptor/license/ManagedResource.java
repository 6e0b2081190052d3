/*
 * Wraps one entry borrowed from an HttpCore connection pool and hands it back to that pool at most
 * once. create starts the wrapper as not reusable, getHandle exposes the pooled connection, and
 * setReusable decides the flag that release passes to the pool.
 */
package com.velderia.interceptor.license;

import org.apache.http.HttpClientConnection;
import com.velderia.log.LogFactory;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagedResource<E extends org.apache.http.pool.PoolEntry<?, HttpClientConnection>>
{
    private static final Logger LOG = LogFactory.getLogger(ManagedResource.class);
    /**
     * The pool the entry came from; release returns the entry here.
     */
    private final org.apache.http.pool.ConnPool<?, E> owner;
    private E resource;
    private boolean reusable;

    private ManagedResource(org.apache.http.pool.ConnPool<?, E> owner, E resource, boolean reusable)
    {
        this.owner = owner;
        this.resource = resource;
        this.reusable = reusable;
        resource.updateExpiry(0L, TimeUnit.SECONDS);
    }

    /**
     * New wrappers start with reusable=false, so a release without setReusable(true) tells the
     * pool not to reuse the entry.
     */
    public static <E extends org.apache.http.pool.PoolEntry<?, HttpClientConnection>> ManagedResource<E> create(
        org.apache.http.pool.ConnPool<?, E> owner, E resource)
    {
        return new ManagedResource<E>(owner, resource, false);
    }

    /**
     * Use only before release: release clears resource, so a later call throws
     * NullPointerException.
     */
    public HttpClientConnection getHandle()
    {
        return resource.getConnection();
    }

    public void setReusable(boolean reusable)
    {
        this.reusable = reusable;
    }

    /**
     * Calling again does nothing. resource is cleared even when owner.release throws; only
     * IllegalStateException is swallowed and logged, others propagate.
     */
    public void release()
    {
        if (resource != null)
        {
            try
            {
                owner.release(resource, reusable);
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
