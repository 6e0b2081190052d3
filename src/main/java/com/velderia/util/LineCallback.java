/*
 * Declares a callback that receives one line of text per call.
 */
package com.velderia.util;

public interface LineCallback {
    public void onLine(String line);
}
