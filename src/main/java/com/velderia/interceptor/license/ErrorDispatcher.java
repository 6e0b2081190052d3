package com.velderia.interceptor.license;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.HttpException;
import com.velderia.util.ExceptionHandler;

import java.io.IOException;

/**
 * Adds routing for HttpException, ConnectionClosedException and NoHttpResponseException on top of
 * ExceptionHandler. Subclasses override the handle methods; the dispatch methods only forward to
 * them.
 */
public class ErrorDispatcher extends ExceptionHandler
{
    protected void handleRequestError(ConnectionClosedException e)
    {
        reportIo(e);
    }

    protected void handleResponseError(NoHttpResponseException e)
    {
        reportIo(e);
    }

    public void dispatchRequestException(HttpException exception)
    {
        handleRequestException(exception);
    }

    @Override
    public void handleIo(IOException e)
    {
        // ConnectionClosedException is tested first, so an exception that is both it and
        // NoHttpResponseException counts as a request error.
        if (e instanceof ConnectionClosedException)
        {
            dispatchRequestError((ConnectionClosedException)e);
        }
        else if (e instanceof NoHttpResponseException)
        {
            dispatchResponseError((NoHttpResponseException)e);
        }
        else
        {
            super.handleIo(e);
        }
    }

    public void dispatchRequestError(ConnectionClosedException e)
    {
        handleRequestError(e);
    }

    public void dispatchResponseError(NoHttpResponseException e)
    {
        handleResponseError(e);
    }

    /**
     * Without an override, HttpException is reported like any unrecognised throwable.
     */
    protected void handleRequestException(HttpException exception)
    {
        reportOther(exception);
    }

    @Override
    public void handle(Throwable throwable)
    {
        // HttpException is caught before ExceptionHandler sees it; everything else keeps the base
        // routing.
        if (throwable instanceof HttpException)
        {
            dispatchRequestException((HttpException)throwable);
        }
        else
        {
            super.handle(throwable);
        }
    }
}
