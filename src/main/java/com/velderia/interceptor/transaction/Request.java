/*
 * A recorded HTTP request: its headers plus its request line.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.RequestLine;

public interface Request extends HeaderHolder {

    RequestLine getRequestLine();
}
