package com.velderia.interceptor.license;

import com.velderia.a.a.a.a.a_2;
import com.velderia.a.a.a.a.ac;
import com.velderia.a.a.a.a.m;
import com.velderia.util.ExceptionHandler;

import java.io.IOException;

/**
 * Adds routing for m, a_2 and ac on top of ExceptionHandler. Subclasses override the handle
 * methods; the dispatch methods only forward to them.
 */
public class ErrorDispatcher extends ExceptionHandler
{
    protected void handleRequestError(a_2 e)
    {
        reportIo(e);
    }

    protected void handleResponseError(ac e)
    {
        reportIo(e);
    }

    public void dispatchRequestException(m exception)
    {
        handleRequestException(exception);
    }

    @Override
    public void handleIo(IOException e)
    {
        // a_2 is tested first, so an exception that is both a_2 and ac counts as a request error.
        if (e instanceof a_2)
        {
            dispatchRequestError((a_2)e);
        }
        else if (e instanceof ac)
        {
            dispatchResponseError((ac)e);
        }
        else
        {
            super.handleIo(e);
        }
    }

    public void dispatchRequestError(a_2 e)
    {
        handleRequestError(e);
    }

    public void dispatchResponseError(ac e)
    {
        handleResponseError(e);
    }

    /**
     * Without an override, m is reported like any unrecognised throwable.
     */
    protected void handleRequestException(m exception)
    {
        reportOther(exception);
    }

    @Override
    public void handle(Throwable throwable)
    {
        // m is caught before ExceptionHandler sees it; everything else keeps the base routing.
        if (throwable instanceof m)
        {
            dispatchRequestException((m)throwable);
        }
        else
        {
            super.handle(throwable);
        }
    }
}
