package com.velderia.util.net.http.core;

import com.velderia.a.a.a.a.d.e;
import com.velderia.a.a.a.a.d.f;
import com.velderia.a.a.a.a.j_2;
import com.velderia.a.a.a.a.w;

import java.net.Socket;
import java.nio.channels.SocketChannel;

public class SocketConnections
{
	/**
	 * One static factory serves every connection created here.
	 */
	private static final j_2<e> factory
		= f.a_4;

	public static w createConnection(Socket socket)
	{
		return factory.a(socket);
	}

	public static w createConnectionFromChannel(final SocketChannel channel)
	{
		// The connection wraps the channel's socket.
		return createConnection(channel.socket());
	}
}
