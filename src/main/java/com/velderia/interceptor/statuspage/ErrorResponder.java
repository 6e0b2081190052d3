package com.velderia.interceptor.statuspage;

import com.velderia.a.a.a.a.t;
import com.velderia.interceptor.ProxyContext;

/**
 * Writes a status or error reply into the given response.
 */
public interface ErrorResponder {
    void respond(t response, ProxyContext context);
}
