/*
 * Sleeps for a given time and swallows interruption.
 */
package com.velderia.util;

public class ThreadUtils {
    public static void sleepQuietly(long millis) {
        try {
            // When the sleep is interrupted, the thread's interrupt flag is left cleared and the
            // method returns early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // ignore
        }
    }

}
