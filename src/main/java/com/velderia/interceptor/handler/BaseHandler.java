/*
 * Abstract request handler base that holds the ProxyCore given at construction, for subclasses to
 * use.
 */
package com.velderia.interceptor.handler;

import com.velderia.interceptor.ProxyCore;

public abstract class BaseHandler extends InterceptHandler {

    protected final ProxyCore core;

    protected BaseHandler(ProxyCore core) {
        this.core = core;
    }
}
