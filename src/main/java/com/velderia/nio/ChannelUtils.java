/*
 * Switches a channel to non-blocking mode and registers it with a selector, returning the new key.
 */
package com.velderia.nio;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public class ChannelUtils {
	public static SelectionKey register(SelectableChannel channel, Selector selector, int ops, Object attachment) throws IOException {
		// Non-blocking mode must come first, because registering a blocking channel throws
		// IllegalBlockingModeException.
		return channel.configureBlocking(false).register(selector, ops, attachment);
	}

}
