/*
 * Binds a server socket to a port on the wildcard address with SO_REUSEADDR enabled, and returns
 * the same socket.
 */
package com.velderia.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class ServerSocketUtils {
	public static ServerSocket bindReusable(ServerSocket socket, int port) throws IOException {
		// Address reuse has to be set before bind to have any effect on it.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(port));
		return socket;
	}
	
}
