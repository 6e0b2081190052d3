package com.velderia.interceptor.license;

import com.velderia.a.a.a.a.i.c;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.s;
import com.velderia.interceptor.ContextHistory;
import com.velderia.interceptor.ProxyContext;

public class ResponseHandler implements s
{
    private final ContextHistory interceptor;

    public ResponseHandler(ContextHistory interceptor)
    {
        this.interceptor = interceptor;
    }

    /**
     * context must be a ProxyContext or the cast throws. It is marked before being added, so the
     * history never holds an unmarked entry.
     */
    @Override
    public void a(q request, c context)
    {
        ProxyContext proxyContext = (ProxyContext)context;
        proxyContext.markRequestReceived();
        interceptor.add(proxyContext);
    }
}
