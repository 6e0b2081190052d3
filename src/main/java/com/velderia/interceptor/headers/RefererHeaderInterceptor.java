package com.velderia.interceptor.headers;

import com.velderia.a.a.a.a.i.c;
import com.velderia.a.a.a.a.q;
import com.velderia.a.a.a.a.s;

/**
 * This interceptor removes the "Referer" header.
 */
public class RefererHeaderInterceptor implements s {
	@Override
	public void a(q request, c chain) {
		// Only the Referer header is touched; other headers pass unchanged.
		request.d("Referer");
	}
}
