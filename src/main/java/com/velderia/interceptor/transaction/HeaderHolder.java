/*
 * Read access to a message's headers, shared by requests and responses.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.Header;

public interface HeaderHolder {
    Header[] getHeaders();
}
