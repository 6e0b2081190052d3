/*
 * Routes a Throwable to a report hook chosen by its most specific known type. handle sends an
 * ExecutionException to its cause (or to reportExecution when it has none), an
 * InterruptedException to reportInterrupted, an IOException through handleIo, and anything else to
 * reportOther. Each protected hook falls back step by step toward reportIo and finally
 * reportOther, which does nothing. A subclass therefore overrides only the hooks it cares about,
 * and the rest are dropped. The final methods fix the dispatch order.
 */
package com.velderia.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.ExecutionException;

public class ExceptionHandler {
    public void handleIo(IOException e) {
        // ClosedChannelException is tested first. Its subclass ClosedByInterruptException is split
        // out inside handleClosedChannel.
        if (e instanceof ClosedChannelException) {
            handleClosedChannel((ClosedChannelException) e);
        } else if (e instanceof InterruptedIOException) {
            handleInterruptedIo((InterruptedIOException) e);
        } else if (e instanceof SocketException) {
            // ConnectException is a SocketException, so it is separated inside reportSocket.
            reportSocket((SocketException) e);
        } else if (e instanceof UnknownHostException) {
            reportUnknownHost((UnknownHostException) e);
        } else {
            reportIo(e);
        }
    }

    public final void handleInterruptedIo(InterruptedIOException e) {
        // SocketTimeoutException extends InterruptedIOException, so this separates timeouts from
        // other interrupted I/O.
        if (e instanceof SocketTimeoutException) {
            reportSocketTimeout((SocketTimeoutException) e);
        } else {
            reportInterruptedIo(e);
        }
    }

    public final void handleInterrupted(InterruptedException e) {
        reportInterrupted(e);
    }

    public final void handleConnect(ConnectException e) {
        reportConnect(e);
    }

    protected void handleSocket(SocketException e) {
        // By default the chain runs handleSocket, then reportIo, then reportOther.
        reportIo(e);
    }

    protected void handleSocketTimeout(SocketTimeoutException e) {
        // By default timeouts run reportInterruptedIo, then reportIo.
        reportInterruptedIo(e);
    }

    protected void handleUnknownHost(UnknownHostException e) {
        reportIo(e);
    }

    public final void handleClosedByInterrupt(ClosedByInterruptException e) {
        reportClosedByInterrupt(e);
    }

    public final void handleClosedChannel(ClosedChannelException e) {
        if (e instanceof ClosedByInterruptException) {
            handleClosedByInterrupt((ClosedByInterruptException) e);
        } else {
            reportClosedChannel(e);
        }
    }

    public final void handleExecution(ExecutionException e) {
        Throwable cause = e.getCause();

        // Unwraps one level and dispatches again. For example, a wrapped SocketTimeoutException
        // ends in handleSocketTimeout, and a nested ExecutionException is unwrapped again by
        // handle.
        if (cause != null) {
            handle(cause);
        } else {
            reportExecution(e);
        }
    }

    protected void reportIo(IOException e) {
        reportOther(e);
    }

    protected void reportInterruptedIo(InterruptedIOException e) {
        reportIo(e);
    }

    protected void reportInterrupted(InterruptedException e) {
        reportOther(e);
    }

    /**
     * Every default chain ends here. Because the body is empty, an exception whose hooks are not
     * overridden is silently dropped.
     */
    protected void reportOther(Throwable e) {
        // ignore
    }

    protected void reportConnect(ConnectException e) {
        // By default, connect failures join the plain socket path.
        handleSocket(e);
    }

    public final void reportSocket(SocketException e) {
        if (e instanceof ConnectException) {
            handleConnect((ConnectException) e);
        } else {
            handleSocket(e);
        }
    }

    public final void reportSocketTimeout(SocketTimeoutException e) {
        handleSocketTimeout(e);
    }

    public final void reportUnknownHost(UnknownHostException e) {
        handleUnknownHost(e);
    }

    protected void reportClosedByInterrupt(ClosedByInterruptException e) {
        // By default, a channel closed by an interrupt is reported as a closed channel.
        reportClosedChannel(e);
    }

    protected void reportClosedChannel(ClosedChannelException e) {
        reportIo(e);
    }

    protected void reportExecution(ExecutionException e) {
        reportOther(e);
    }

    /**
     * ExecutionException is tested first so that its cause, not the wrapper, picks the route.
     */
    public void handle(Throwable e) {
        if (e instanceof ExecutionException) {
            handleExecution((ExecutionException) e);
        } else if (e instanceof InterruptedException) {
            handleInterrupted((InterruptedException) e);
        } else if (e instanceof IOException) {
            handleIo((IOException) e);
        } else {
            reportOther(e);
        }
    }

}
