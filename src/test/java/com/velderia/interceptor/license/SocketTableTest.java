package com.velderia.interceptor.license;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The owner uid of a connection, found in the kernel's socket table (/proc/net/tcp6, /proc/net/tcp). */
public class SocketTableTest {

	private static int processUid() throws Exception {
		for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
			if (line.startsWith("Uid:")) return Integer.parseInt(line.split("\\s+")[1]);
		}
		throw new AssertionError("no Uid line");
	}

	@Test
	public void findsTheOwnerOfEitherEndOfAnEstablishedConnection() throws Exception {
		final int uid = processUid();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			assertEquals(uid, SocketUidResolver.getSocketUid(accepted));
			assertEquals(uid, SocketUidResolver.getSocketUid(client));
			assertEquals(uid, SocketUidResolver.findUid(client.getLocalPort(), server.getLocalPort()));
			// the rows must match port for port and be established: a listening socket is not a client
			assertEquals(-1, SocketUidResolver.findUid(server.getLocalPort(), 0));
			assertEquals(-1, SocketUidResolver.findUid(server.getLocalPort(), client.getLocalPort() ^ 1));
		}
	}
}
