/*
 * Wraps an accepted socket, or the socket behind a channel, in an HTTP server connection built by
 * the shared DefaultBHttpServerConnectionFactory singleton.
 */
package com.velderia.util.net.http.core;

import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.DefaultBHttpServerConnectionFactory;
import org.apache.http.HttpConnectionFactory;
import org.apache.http.HttpServerConnection;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class SocketConnections
{
	private static final HttpConnectionFactory<DefaultBHttpServerConnection> factory
		= DefaultBHttpServerConnectionFactory.INSTANCE;

	public static HttpServerConnection createConnection(Socket socket) throws IOException
	{
		// The factory binds the socket to the new connection; an IOException from binding reaches
		// the caller.
		return factory.createConnection(socket);
	}

	public static HttpServerConnection createConnectionFromChannel(final SocketChannel channel) throws IOException
	{
		return createConnection(channel.socket());
	}
}
