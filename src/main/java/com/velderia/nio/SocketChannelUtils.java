/*
 * Moves bytes between two socket channels and opens connected client channels. pump does one read
 * from the source into the caller's buffer, then writes that chunk to the destination. It retries
 * short writes up to 99 times, pausing between tries, and logs a warning if the chunk is still
 * incomplete after that. Connecting goes through the channel's socket via SocketUtils.
 */
package com.velderia.nio;

import com.velderia.log.LogFactory;
import com.velderia.util.ThreadUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.logging.Logger;

public class SocketChannelUtils {
    private static final Logger logger = LogFactory.getLogger(SocketChannelUtils.class);

    /**
     * Returns the bytes written, or the read result (0, or -1 at end of stream) when nothing was
     * read.
     */
    public static int pump(SocketChannel in, SocketChannel out, ByteBuffer buffer, long pauseMillis) throws IOException {
        ((Buffer) buffer).clear();

        int bytesRead = in.read(buffer);

        if (bytesRead > 0) {
            ((Buffer) buffer).flip();

            int bytesWritten = out.write(buffer);

            // retry partial writes, pausing between attempts
            for (int i = 1; i <= 99; i += 1) {
                // For example, with 1000 bytes read and 600 written, the loop sleeps, writes the
                // remaining 400, and returns 1000 on the next check.
                if (bytesWritten >= bytesRead) {
                    return bytesWritten;
                }

                ThreadUtils.sleepQuietly(pauseMillis);

                bytesWritten += out.write(buffer);
            }

            // Reached after 100 writes in total still fall short of the bytes read. The partial
            // count is returned anyway.
            logger.warning("bytesRead = " + bytesRead + ", bytesWritten = " + bytesWritten);

            return bytesWritten;
        }

        return bytesRead;
    }

    public static SocketChannel open(String remoteHost, int remotePort) throws IOException {
        // A newly opened channel is in blocking mode, so this waits until the connection is made.
        return connect(SocketChannel.open(), remoteHost, remotePort);
    }

    public static SocketChannel connect(SocketChannel channel, String remoteHost, int remotePort) throws IOException {
        com.velderia.net.SocketUtils.connectTo(channel.socket(), remoteHost, remotePort);
        return channel;
    }

}
