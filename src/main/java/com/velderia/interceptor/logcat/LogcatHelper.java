/*
 * Runs the logcat command-line tool as a child process, either dumping the current log as text or
 * clearing it. Failures are logged as warnings and never thrown: readLog returns null and clearLog
 * just returns.
 */
package com.velderia.interceptor.logcat;

import com.velderia.io.StreamSource;
import com.velderia.io.StreamUtils;
import com.velderia.log.LogFactory;
import com.velderia.util.ProcessUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class LogcatHelper {
    private static final Logger LOG = LogFactory.getLogger(LogcatActivity.class);

    static String readLog() {
        final Process process;
        String result;

        try {
            // -d dumps and exits instead of following, and -v time adds timestamps. *:D sets Debug
            // as the minimum for all tags, the three :S entries silence those tags, and art:W
            // keeps only warnings and above from that tag.
            process = ProcessUtils.startRedirected("logcat", "-d", "-v", "time", "*:D", "OpenGLRenderer:S", "Adreno-EGL:S", "ListPopupWindow:S", "art:W");
        } catch (IOException e) {
            LOG.log(Level.WARNING, e.toString(), e);
            return null;
        }

        try {
            final StreamSource<InputStream> source = ProcessUtils.stdoutSource(process);
            // Reads all of stdout into one string; -d makes the process end, so the read finishes.
            result = StreamUtils.readString(source);
        } catch (IOException e) {
            LOG.log(Level.WARNING, e.toString(), e);
            result = null;
        }

        return result;
    }

    static void clearLog() {
        final Process process;
        try {
            process = ProcessUtils.start("logcat", "-c");
        } catch (IOException e) {
            LOG.log(Level.WARNING, e.toString(), e);
            return;
        }

        try {
            // waitFor blocks until logcat -c exits. Only a nonzero exit reads stderr, and that
            // text becomes the logged warning.
            if (process.waitFor() != 0) {
                final StreamSource<InputStream> error = ProcessUtils.stderrSource(process);
                LOG.log(Level.WARNING, StreamUtils.readString(error));
            }
        } catch (InterruptedException e) {
            /* Ignore */
        } catch (IOException e) {
            LOG.log(Level.WARNING, e.toString(), e);
        }
    }
}
