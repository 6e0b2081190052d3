package com.velderia.interceptor.transaction;

import com.velderia.a.a.a.a.ai;

/**
 * Status line plus headers of one captured server response.
 */
public interface Response extends HeaderHolder {

    ai getStatusLine();
}
