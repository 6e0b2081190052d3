/*
 * Checks how RequestAttempt.Attempt decides after a failed try: whether to stop retrying, which
 * status the client gets and with what message. Every case first sets an earlier error, so each
 * answer must come from the latest error alone.
 */
package com.velderia.interceptor.upstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.NoHttpResponseException;
import org.junit.Test;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

/** After a failed try: whether to stop trying, and which status the client gets. */
public class RetryDecisionTest {

	private static void assertDecision(Throwable error, boolean stop, int status, String text) {
		final RequestAttempt.Attempt attempt = new RequestAttempt.Attempt();
		attempt.setError(new IllegalStateException("an earlier try"));
		attempt.setError(error);
		assertEquals(String.valueOf(error), stop, attempt.shouldStopRetrying());
		assertEquals(String.valueOf(error), status, attempt.statusCode());
		assertEquals(text, attempt.errorMessage());
	}

	@Test
	public void retriesUnlessInterruptedOrUnresolvedAndTimesOutWith504() {
		// Refused connections and missing responses keep retrying with 503, and timeouts keep
		// retrying with 504, whether or not they are wrapped. An unresolved host stops with its
		// own message, and an interrupt stops with the exception's text as its message.
		assertDecision(new ExecutionException(new ConnectException("Connection refused")), false, 503, "Connection refused");
		assertDecision(new NoHttpResponseException("The target server failed to respond"), false, 503, "The target server failed to respond");
		assertDecision(new ExecutionException(new SocketTimeoutException("Connect timed out")), false, 504, "Connect timed out");
		assertDecision(new SocketTimeoutException("Read timed out"), false, 504, "Read timed out");
		assertDecision(new ExecutionException(new UnknownHostException("nowhere.example")), true, 503, "Host is unresolved");
		assertDecision(new InterruptedException(), true, 503, "java.lang.InterruptedException");

		// With no error set, retrying goes on, the status defaults to 503 and the message is null.
		final RequestAttempt.Attempt none = new RequestAttempt.Attempt();
		assertEquals(false, none.shouldStopRetrying());
		assertEquals(503, none.statusCode());
		assertNull(none.errorMessage());
	}
}
