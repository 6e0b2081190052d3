/*
 * Opens NIO server channels on a port by binding each channel's underlying ServerSocket through
 * ServerSocketUtils, which turns on address reuse before binding. The channel is returned still in
 * blocking mode; ChannelUtils.register switches it for selector use.
 */
package com.velderia.nio;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

public class ServerChannels {
	public static ServerSocketChannel open(int port) throws IOException {
		return bind(ServerSocketChannel.open(), port);
	}

	public static ServerSocketChannel bind(ServerSocketChannel channel, int port) throws IOException {
		com.velderia.net.ServerSocketUtils.bindReusable(channel.socket(), port);
		return channel;
	}

}
