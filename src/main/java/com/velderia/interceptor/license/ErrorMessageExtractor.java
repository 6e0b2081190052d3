/*
 * Turns a throwable into a short message by running it through the ErrorDispatcher routing, where
 * each override stores the text for its type. Connection and socket errors give getMessage(),
 * unknown hosts give a fixed text, and unrecognised throwables give toString().
 */
package com.velderia.interceptor.license;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ErrorMessageExtractor extends ErrorDispatcher
{
    private String message = null;

    private ErrorMessageExtractor()
    {
        super();
    }

    /**
     * Null input gives null; a new extractor per call holds the message set during handle.
     */
    public static String messageOf(Throwable throwable)
    {
        String message;
        if (throwable == null)
        {
            message = null;
        }
        else
        {
            ErrorMessageExtractor extractor = new ErrorMessageExtractor();
            extractor.handle(throwable);
            message = extractor.message;
        }
        return message;
    }

    @Override
    protected void handleRequestError(ConnectionClosedException e)
    {
        message = e.getMessage();
    }

    @Override
    protected void handleResponseError(NoHttpResponseException e)
    {
        message = e.getMessage();
    }

    @Override
    protected void handleSocket(SocketException e)
    {
        message = e.getMessage();
    }

    @Override
    protected void handleSocketTimeout(SocketTimeoutException e)
    {
        message = e.getMessage();
    }

    @Override
    protected void handleUnknownHost(UnknownHostException exception)
    {
        // The exception's own message is replaced with a fixed text.
        message = "Host is unresolved";
    }

    @Override
    protected void reportOther(Throwable e)
    {
        // toString includes the class name, so the result carries the type even when getMessage()
        // is null.
        message = e.toString();
    }
}
