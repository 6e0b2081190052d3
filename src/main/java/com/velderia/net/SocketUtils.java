/*
 * Connects an existing socket to a host name and port, and returns the same socket for chaining.
 */
package com.velderia.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketUtils {
    public static Socket connectTo(Socket socket, String host, int port) throws IOException {
        // Resolves the host, then blocks with no timeout until the connection succeeds or fails.
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

}
