/*
 * Logs a throwable at a level chosen by its type. handle runs it through the ErrorDispatcher
 * routing, and the overrides here only set level and includeStackTrace; logMessage then writes
 * throwable.toString() using those settings. Unknown hosts log at FINE, connection and socket
 * errors at WARNING, and anything that reaches reportOther at SEVERE with its stack trace.
 */
package com.velderia.interceptor.license;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ErrorLogger extends ErrorDispatcher
{
    /**
     * WARNING is kept for any type that ErrorDispatcher routes to a handler not overridden here.
     */
    private Level level =  Level.WARNING;
    private boolean includeStackTrace = false;

    private ErrorLogger()
    {
        super();
    }

    /**
     * Null is ignored; a new instance per call keeps the level chosen for one throwable from
     * affecting the next.
     */
    public static void logError(Logger logger, Throwable throwable)
    {
        if (throwable != null)
        {
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.handle(throwable);
            errorLogger.logMessage(logger, throwable);
        }
    }

    /**
     * When includeStackTrace is set, the throwable is passed to the logger so its stack trace is
     * printed with the message.
     */
    private void logMessage(Logger logger, Throwable throwable)
    {
        if (level != Level.OFF)
        {
            if (includeStackTrace)
            {
                logger.log(level, throwable.toString(), throwable);
            }
            else
            {
                logger.log(level, throwable.toString());
            }
        }
    }

    @Override
    protected void handleRequestError(ConnectionClosedException ignored)
    {
        level = Level.WARNING;
    }

    @Override
    protected void handleResponseError(NoHttpResponseException ignored)
    {
        level = Level.WARNING;
    }

    @Override
    protected void handleSocket(SocketException ignored)
    {
        level = Level.WARNING;
    }

    @Override
    protected void handleSocketTimeout(SocketTimeoutException ignored)
    {
        level = Level.WARNING;
    }

    @Override
    protected void handleUnknownHost(UnknownHostException ignored)
    {
        level = Level.FINE;
    }

    /**
     * Unrecognised throwables, and HttpException through ErrorDispatcher's default handler, are
     * logged at SEVERE with a trace.
     */
    @Override
    protected void reportOther(Throwable ignored)
    {
        level = Level.SEVERE;
        includeStackTrace = true;
    }
}
