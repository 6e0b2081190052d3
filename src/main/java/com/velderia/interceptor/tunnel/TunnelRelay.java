/*
 * Copies bytes in both directions between a client socket and a tunnel socket until one side
 * stops. relay registers both channels for reads on one Selector, tagged "client" and "tunnel",
 * and on each readable key pumps one batch to the other channel through transferOnce. A result of
 * -1 (including an IOException) or 0 ends the loop. The finally block then closes the selector and
 * both channels, so relay takes ownership of both sockets.
 */
package com.velderia.interceptor.tunnel;

import com.velderia.io.IoUtils;
import com.velderia.log.LogFactory;
import com.velderia.nio.ChannelUtils;
import com.velderia.nio.SocketChannelUtils;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunnelRelay {

	private static final Logger log = LogFactory.getLogger(TunnelRelay.class);

    /**
     * Transfers data once from the source to the sink and returns the pump's result.
     * An IOException is logged as "FINE" and returns -1.
     */
    public static int transferOnce(SocketChannel source, SocketChannel sink, ByteBuffer readBuffer, long timeLimitMillis) {
        // Starts at -1 so a failed pump also yields -1, which relay treats as a stop signal.
        int bytesTransferred = -1;
        try {
			bytesTransferred = SocketChannelUtils.pump(source, sink, readBuffer, timeLimitMillis);
		} catch (IOException e) {
			log.fine(e.toString());
		}
        return bytesTransferred;
    }

    public void relay(SocketChannel clientChannel, SocketChannel tunnelChannel) throws IOException {
        Selector selector = Selector.open();
        try {
            ChannelUtils.register(clientChannel, selector, SelectionKey.OP_READ, "client");
            ChannelUtils.register(tunnelChannel, selector, SelectionKey.OP_READ, "tunnel");

            readLoop:
            while (selector.select() > 0) {
                int bytesTransferred;
                // A fresh 1 MiB buffer is allocated on every select round and shared by all keys
                // handled in that round.
                ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 1024);
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // The key must be removed from the selected set, or it would be reported again
                    // after the next select.
                    keys.remove();
                    if (key.isReadable()) {
                    	if ("client".equals(key.attachment())) {
                            bytesTransferred = transferOnce(clientChannel, tunnelChannel, readBuffer, 100);
                    	} else {
                            bytesTransferred = transferOnce(tunnelChannel, clientChannel, readBuffer, 100);
                    	}
						if (bytesTransferred == -1) {
							break readLoop;
						} else if (bytesTransferred == 0) {
                            log.severe("bytesTransferred == 0");
                            break readLoop;
                        }
                    }
                }
            }

        } catch (SocketException e) {
           	log.log(Level.WARNING, e.toString(), e);
        } finally {
            IoUtils.closeQuietly(selector);
            IoUtils.closeQuietly(clientChannel);
            IoUtils.closeQuietly(tunnelChannel);
        }
    }
}
