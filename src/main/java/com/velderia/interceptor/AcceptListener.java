/*
 * ProxyServer calls this after each accepted client is queued for handling.
 */
package com.velderia.interceptor;

public interface AcceptListener {

    void onAccepted();

}
