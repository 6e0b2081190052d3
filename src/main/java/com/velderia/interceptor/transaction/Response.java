/*
 * A recorded HTTP response: its headers plus its status line.
 */
package com.velderia.interceptor.transaction;

import org.apache.http.StatusLine;

public interface Response extends HeaderHolder {

    StatusLine getStatusLine();
}
