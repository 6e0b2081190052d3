package com.velderia.interceptor.transaction;

import com.velderia.a.a.a.a.ah;

/**
 * Request line plus headers; Transaction keeps snapshots of this type.
 */
public interface Request extends HeaderHolder {

    ah getRequestLine();
}
