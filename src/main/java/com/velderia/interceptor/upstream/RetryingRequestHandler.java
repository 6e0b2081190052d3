/*
 * Forwards an allowed request upstream with up to three tries, or answers it locally when it is
 * blocked. A per-request permission override takes precedence over the filter chain: ALLOW always
 * forwards, DENY always blocks, and with no override core.requestFilter decides. Forwarding
 * failures become an empty 503 or 504 response, with the error message stored on the ProxyContext.
 * Blocked requests are marked on the context and passed to core.responseSink.
 */
package com.velderia.interceptor.upstream;

import org.apache.http.ProtocolException;
import org.apache.http.impl.pool.BasicConnPool;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.RequestFactory;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.util.ThreadUtils;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.Permission;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.ProxyCore;
import com.velderia.interceptor.handler.TimedHandler;
import com.velderia.interceptor.license.RequestTarget;

import java.util.logging.Logger;

public class RetryingRequestHandler extends TimedHandler {

	private static final Logger log = LogFactory.getLogger(RetryingRequestHandler.class);

	public RetryingRequestHandler(ProxyCore core) {
		super(core);
	}

	@Override
	protected void handleWithPool(HttpRequest request, HttpResponse response, ProxyContext pc, BasicConnPool connectionPool) throws ProtocolException {
		RequestTarget target = pc.getRequestTarget();
		// A target without a host, or with port -1, cannot be routed through the pool, so it is
		// rejected as a protocol error.
		if (target.host == null || target.port == -1) {
			throw new ProtocolException(target.rawTarget);
		}

		Permission permission = pc.getOverriddenPermission();
		if (permission == Permission.ALLOW || (permission != Permission.DENY && !core.requestFilter.matches(request, target))) {

			// Checked before any lease, so an interrupted worker answers 503 without opening an
			// upstream connection.
			if (Thread.currentThread().isInterrupted()) {
				log.info("interrupted");
				ResponseHelper.setEmptyResponse(response, 503);
				return;
			}

			RequestAttempt attempt = new RequestAttempt(request, response, pc, connectionPool, target, core.requestExecutor);

			// One Attempt is shared by all tries, so after the loop it holds the last failure.
			RequestAttempt.Attempt failure = new RequestAttempt.Attempt();

			// At most three attempts, 200 ms apart. The loop stops early on interrupt, for any
			// POST because it is not idempotent, and when shouldStopRetrying reports an interrupt or an
			// unknown host.
			for (int i = 0; i < 3; i++) {
				if (attempt.tryOnce(failure)) return;

				if (Thread.currentThread().isInterrupted()) {
					log.info("interrupted.2");
					break;
				}

				if ("POST".equalsIgnoreCase(RequestFactory.getMethod(request)) || failure.shouldStopRetrying()) {
					break;
				}

				log.info("retry(" + (i + 1) + "/3): " + request.getRequestLine() + " (" + failure.errorMessage() + ")");
				ThreadUtils.sleepQuietly(200L);
			}

			// Reached after three failed tries or an early break. The status is 504 if the last
			// error was a timeout, otherwise 503.
			log.info("NG: " + request.getRequestLine() + " (" + failure.errorMessage() + ")");

			pc.setErrorDescription(failure.errorMessage());
			ResponseHelper.setEmptyResponse(response, failure.statusCode());

		} else {
			pc.markBlocked();
			core.responseSink.respond(response, pc);
		}
	}
}
