/*
 * Runs one upstream exchange for a proxied request. It leases a pooled connection to the target
 * host and sends the request through RequestExecutor. It then copies the server's status line,
 * headers and entity into the client response and hands the lease to the ProxyContext. Failures
 * are not thrown but stored in an Attempt, which the caller reuses across tries to decide whether
 * to retry and which status to return. Each tryOnce call leases anew, so one instance can be tried
 * repeatedly.
 */
package com.velderia.interceptor.upstream;

import org.apache.http.impl.pool.BasicConnPool;
import org.apache.http.impl.pool.BasicPoolEntry;
import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import com.velderia.util.net.http.core.ConnectionHeaders;
import com.velderia.util.net.http.core.ResponseHelper;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.ProxyContext;
import com.velderia.interceptor.license.ErrorLogger;
import com.velderia.interceptor.license.ErrorMessageExtractor;
import com.velderia.interceptor.license.ManagedResource;
import com.velderia.interceptor.license.RequestTarget;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Executes an HTTP request once.
 */
public class RequestAttempt {

	private static final Logger log = LogFactory.getLogger(RequestAttempt.class);

	private final HttpRequest request;
	/**
	 * The client-facing response; tryOnce writes to it only after the upstream exchange has
	 * returned.
	 */
	private final HttpResponse response;
	private final ProxyContext context;
	private final BasicConnPool connectionPool;
	private final HttpHost targetHost;
	private final RequestExecutor requestExecutor;

	public RequestAttempt(HttpRequest request, HttpResponse response, ProxyContext context, BasicConnPool connectionPool, RequestTarget target, RequestExecutor requestExecutor) {
		this.request = request;
		this.response = response;
		this.context = context;
		this.connectionPool = connectionPool;
		// Host and port are resolved once here, so every retry leases from the pool under the same
		// route.
		this.targetHost = target.toHostPort();
		this.requestExecutor = requestExecutor;
	}

	/**
	 * Blocks until the pool hands out an entry. When the wait is interrupted or the lease fails,
	 * it records the error and returns null. On interrupt the thread's flag is set again, because
	 * catching InterruptedException clears it; this lets the caller's isInterrupted check stop the
	 * retry loop.
	 */
	private static ManagedResource<BasicPoolEntry> awaitLease(
			BasicConnPool connectionPool,
			Future<BasicPoolEntry> pendingLease,
			Attempt attempt) {

		BasicPoolEntry leased;
		try {
			leased = pendingLease.get();
		} catch (InterruptedException ex) {
			ErrorLogger.logError(log, ex);
			attempt.setError(ex);
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException ex) {
			ErrorLogger.logError(log, ex);
			attempt.setError(ex);
			return null;
		}
		return ManagedResource.create(connectionPool, leased);
	}

	/**
	 * Returns {@code true} on success. On failure the error is recorded in {@code attempt}.
	 */
	public boolean tryOnce(Attempt attempt) {
		// State and callback are both null, so the route is the host alone and the caller waits in
		// awaitLease instead of being notified.
		Future<BasicPoolEntry> pendingLease = this.connectionPool.lease(targetHost, null, null);
		ManagedResource<BasicPoolEntry> lease = awaitLease(this.connectionPool, pendingLease, attempt);
		if (lease == null) return false;

		// The connection is marked reusable only for a keep-alive server response. On success,
		// ownership passes to the context and lease is nulled. Every failure path, unchecked
		// exceptions included, releases the lease in finally.
		try {
			HttpClientConnection connection = lease.getHandle();
			HttpResponse serverResponse = this.requestExecutor.execute(this.request, connection, this.context);

			if (ConnectionHeaders.isKeepAlive(serverResponse)) {
				lease.setReusable(true);
			}

			ResponseHelper.setStatusLine(this.response, ResponseHelper.getStatusLine(serverResponse));
			ResponseHelper.setAllHeaders(this.response, ResponseHelper.getAllHeaders(serverResponse));
			ResponseHelper.setEntity(this.response, ResponseHelper.getEntity(serverResponse));
			ResponseHelper.keepAlive(this.response);

			this.context.setLeasedEntry(lease);
			// the context now owns the leased entry, so it is not released here
			lease = null;

			return true;

		} catch (HttpException ex) {
			ErrorLogger.logError(log, ex);
			attempt.setError(ex);
			return false;
		} catch (IOException ex) {
			ErrorLogger.logError(log, ex);
			attempt.setError(ex);
			return false;
		} finally { if (lease != null) lease.release(); }
	}

	/**
	 * Holds the last failure across tries. Each setError replaces the previous one, so the checks
	 * below reflect only the most recent try.
	 */
	static final class Attempt {

		private Throwable error = null;

		private static boolean isFatal(Throwable ex) {
			return ex instanceof InterruptedException || ex instanceof UnknownHostException;
		}

		private static boolean isTimeoutError(Throwable ex) {
			return ex instanceof InterruptedIOException;
		}

		void setError(Throwable ex) {
			error = ex;
		}

		/**
		 * Lease failures arrive wrapped in ExecutionException, so their cause is tested instead.
		 * Example: an UnknownHostException inside an ExecutionException stops retries, while a
		 * plain IOException from the exchange does not. With no error recorded, null matches
		 * neither type and the result is false.
		 */
		public boolean shouldStopRetrying() {
			return (error instanceof ExecutionException) ? isFatal(error.getCause()) : isFatal(error);
		}

		public boolean isTimeout() {
			return (error instanceof ExecutionException) ? isTimeoutError(error.getCause()) : isTimeoutError(error);
		}

		/**
		 * A timeout, meaning an InterruptedIOException such as a socket timeout, maps to 504
		 * Gateway Timeout. Every other failure, a plain InterruptedException or no recorded error
		 * included, maps to 503 Service Unavailable.
		 */
		public int statusCode() {
			return isTimeout() ?
					504 :
					503
					;
		}

		public String errorMessage() {
			return ErrorMessageExtractor.messageOf(error);
		}
	}
}
