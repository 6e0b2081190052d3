package com.velderia.interceptor.tunnel;

import java.nio.channels.SocketChannel;

/**
 * Holds the channel of a connection to a server.
 */
public class ConnectedChannel {
	/**
	 * EMPTY holds a null channel, so check channel before using it.
	 */
	public static final ConnectedChannel EMPTY = new ConnectedChannel(null);

	public final SocketChannel channel;

	public ConnectedChannel(SocketChannel channel) {
		this.channel = channel;
	}
}
