/*
 * Checks ErrorLogger's choice of log level, message and stack trace for each kind of failure, and
 * the text ErrorMessageExtractor keeps for the HTTP log. logged() captures what logError writes to
 * an isolated anonymous logger, and assertLogged compares level, message and whether a throwable
 * is attached.
 */
package com.velderia.interceptor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.junit.Test;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** How failures are logged and what text the HTTP log keeps for them. */
public class ErrorHandlingTest {

	private static LogRecord logged(Throwable error) {
		final Logger logger = Logger.getAnonymousLogger();
		// Without parent handlers nothing reaches the console, and the only handler is the list
		// below. Level ALL keeps FINE records from being dropped.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		final List<LogRecord> records = new ArrayList<>();
		logger.addHandler(new Handler() {
			@Override public void publish(LogRecord record) { records.add(record); }
			@Override public void flush() { }
			@Override public void close() { }
		});
		ErrorLogger.logError(logger, error);
		// logError must write at most one record per call.
		assertTrue(records.size() <= 1);
		return records.isEmpty() ? null : records.get(0);
	}

	private static void assertLogged(Level level, boolean stackTrace, Throwable error) {
		final LogRecord record = logged(error);
		assertEquals(error.toString(), level, record.getLevel());
		// The message is always the error's toString, which is also used as the assertion text.
		assertEquals(error.toString(), record.getMessage());
		assertEquals(error.toString(), stackTrace, record.getThrown() != null);
	}

	@Test
	public void picksTheLogLevelByKindOfFailure() {
		assertLogged(Level.WARNING, false, new ConnectionClosedException("Client closed connection"));
		assertLogged(Level.WARNING, false, new NoHttpResponseException("The target server failed to respond"));
		// An ExecutionException wrapping a refused connection is logged as WARNING with no stack
		// trace, like the plain network failures above it.
		assertLogged(Level.WARNING, false, new ExecutionException(new ConnectException("Connection refused")));
		assertLogged(Level.WARNING, false, new SocketTimeoutException("Read timed out"));
		// An unknown host is only FINE. A protocol error or an unexpected exception is SEVERE and
		// keeps its stack trace.
		assertLogged(Level.FINE, false, new UnknownHostException("nowhere.example"));
		assertLogged(Level.SEVERE, true, new ProtocolException("h.example"));
		assertLogged(Level.SEVERE, true, new IllegalStateException("odd"));
		// A null error writes nothing.
		assertNull(logged(null));
	}

	@Test
	public void keepsTheTextOfEachFailure() {
		assertEquals("Connection refused", ErrorMessageExtractor.messageOf(new ExecutionException(new ConnectException("Connection refused"))));
		assertEquals("Connect timed out", ErrorMessageExtractor.messageOf(new SocketTimeoutException("Connect timed out")));
		assertEquals("Client closed connection", ErrorMessageExtractor.messageOf(new ConnectionClosedException("Client closed connection")));
		assertEquals("The target server failed to respond", ErrorMessageExtractor.messageOf(new NoHttpResponseException("The target server failed to respond")));
		// Inside an ExecutionException, the cause's text is kept, except that an unknown host
		// gives the fixed text "Host is unresolved" in place of the host name.
		assertEquals("Host is unresolved", ErrorMessageExtractor.messageOf(new ExecutionException(new UnknownHostException("nowhere.example"))));
		// When there is no specific text, the failure falls back to toString: class name plus
		// message, or the bare class name when there is no message or cause.
		assertEquals("org.apache.http.ProtocolException: h.example", ErrorMessageExtractor.messageOf(new ProtocolException("h.example")));
		assertEquals("java.io.InterruptedIOException", ErrorMessageExtractor.messageOf(new InterruptedIOException()));
		assertEquals("java.util.concurrent.ExecutionException", ErrorMessageExtractor.messageOf(new ExecutionException(null)));
		assertNull(ErrorMessageExtractor.messageOf(null));
	}
}
