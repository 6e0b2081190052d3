/*
 * Builds a cached pool with no core threads and up to Integer.MAX_VALUE threads. Work is handed
 * off directly rather than queued, and idle threads end after keepAliveTime.
 */
package com.velderia.collect.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static ThreadPoolExecutor newCachedThreadPool(long keepAliveTime, TimeUnit unit) {

        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, keepAliveTime, unit, new SynchronousQueue<Runnable>());
    }
}
