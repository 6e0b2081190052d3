package com.velderia.interceptor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.velderia.interceptor.about.AboutActivity;
import com.velderia.interceptor.httploglist.HttpLogListActivity;
import com.velderia.interceptor.license.SocketUidResolver;
import com.velderia.interceptor.proxyservice.HttpProxyService;
import com.velderia.interceptor.transaction.TransactionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The proxy's jobs through HttpProxyService as the app starts it, on port 8118, against loopback servers. */
@RunWith(RobolectricTestRunner.class)
public class ProxyJobsTest {

	/**
	 * The tests write the permission file under this application's files directory before the
	 * proxy starts.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because HttpServer handlers append on their own threads while the test thread
	 * reads the list.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
	private final List<AutoCloseable> closing = new ArrayList<>();
	private AppHost host;
	private HttpProxyService service;
	private HttpServer upstream;

	@After
	public void tearDown() throws Exception {
		if (upstream != null) upstream.stop(0);
		for (AutoCloseable c : closing) c.close();
		if (host != null) host.shutdown();
	}

	/** Starts the service as the app does and waits for port 8118; filtering as a found subscription switches it. */
	private void startProxy(boolean filtering) throws Exception {
		host = new AppHost().declareServices(HttpProxyService.class);
		// startService only queues the intent; the host's run steps create the service and call
		// onStartCommand.
		context.startService(HttpProxyService.newIntent(context));
		// Polls up to 100 times, each at least 50 ms of host time (about 5 s or more in all),
		// until a connect to 8118 succeeds.
		for (int i = 0; i < 100 && !listening(); i++) host.run(50);
		host.run(200); // the first licence check answers (unpaid: bypass)
		service = host.service(HttpProxyService.class);
		assertNotNull("the service stopped: port 8118 taken?", service);
		if (filtering) {
			// Here setLicensed(false) switches filtering on; the step runs the main-looper work
			// before isProxyRunning is checked.
			service.setLicensed(false);
			host.step();
			assertFalse(service.isProxyRunning());
		}
	}

	/**
	 * A successful connect is the only sign that the proxy is ready; the probe socket closes at
	 * once.
	 */
	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 8118)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A loopback HTTP server: records "METHOD uri referer body", answers 201 to POST, else 200, with X-Up and an echo body. */
	private int startUpstream() throws IOException {
		// Port 0 picks a free loopback port, and backlog 0 leaves the queue length to the system.
		upstream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		upstream.createContext("/", exchange -> {
			final String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
			final String method = exchange.getRequestMethod();
			// A missing Referer prints as "null", and an empty body leaves a trailing space, as in
			// "GET /a/b?c=1 null ".
			seen.add(method + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Referer") + " " + body);
			final byte[] reply = ("echo:" + body).getBytes(ISO_8859_1);
			exchange.getResponseHeaders().add("X-Up", method);
			// Passing reply.length sets Content-Length, which is the only thing send uses to read
			// the body.
			exchange.sendResponseHeaders("POST".equals(method) ? 201 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		upstream.start();
		return upstream.getAddress().getPort();
	}

	/**
	 * Binds only on loopback with a free port; the 504 test depends on the small backlog.
	 */
	private ServerSocket serverSocket(int backlog) throws IOException {
		final ServerSocket server = new ServerSocket(0, backlog, InetAddress.getLoopbackAddress());
		closing.add(server);
		return server;
	}

	private Socket client() throws IOException {
		final Socket s = new Socket("127.0.0.1", 8118);
		// A 10 s read timeout makes a missing reply fail the test instead of hanging it.
		s.setSoTimeout(10000);
		closing.add(s);
		return s;
	}

	private static final class Reply {
		int status;
		String statusLine;
		final Map<String, String> headers = new HashMap<>();
		String body;
	}

	/** Writes the request and reads one reply (Content-Length body). */
	private static Reply send(Socket s, String request) throws IOException {
		s.getOutputStream().write(request.getBytes(ISO_8859_1));
		s.getOutputStream().flush();
		final InputStream in = s.getInputStream();
		final Reply reply = new Reply();
		reply.statusLine = line(in);
		// The status is the second space-separated token: "HTTP/1.1 404 Not Found" gives 404.
		reply.status = Integer.parseInt(reply.statusLine.split(" ")[1]);
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			final int colon = h.indexOf(':');
			// Header names are lower-cased and values trimmed after the first colon; a repeated
			// header keeps only its last value.
			reply.headers.put(h.substring(0, colon).toLowerCase(), h.substring(colon + 1).trim());
		}
		// Reads exactly Content-Length bytes (zero when absent), so the socket is left at the
		// start of the next reply for keep-alive reuse.
		reply.body = new String(in.readNBytes(Integer.parseInt(reply.headers.getOrDefault("content-length", "0"))), ISO_8859_1);
		return reply;
	}

	private static String get(String uri, String... headers) {
		// Each extra header must carry its own CRLF; the final CRLF ends the header block.
		return "GET " + uri + " HTTP/1.1\r\nHost: h\r\n" + String.join("", headers) + "\r\n";
	}

	private static String line(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads up to LF and drops every CR; hitting end of stream first throws and reports the
		// bytes read so far.
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) throw new IOException("closed after " + out);
			if (b != '\r') out.write(b);
		}
		return out.toString("ISO-8859-1");
	}

	/** The uid the resolver finds for a loopback client of this process. */
	private int loopbackUid() throws IOException {
		// Builds a loopback connection inside this process, so the uid found here matches the one
		// the proxy sees for the test's own clients.
		final ServerSocket server = serverSocket(1);
		try (Socket c = new Socket(server.getInetAddress(), server.getLocalPort()); Socket accepted = server.accept()) {
			return SocketUidResolver.getSocketUid(accepted);
		}
	}

	@Test
	public void forwardsGetAndPostOnOneKeptAliveConnection() throws Exception {
		final int port = startUpstream();
		startProxy(false);
		final Socket s = client();
		// Proxy-Connection: Keep-Alive keeps the socket open for the POST that follows.
		final Reply get = send(s, get("http://127.0.0.1:" + port + "/a/b?c=1", "Proxy-Connection: Keep-Alive\r\n"));
		assertEquals(200, get.status);
		assertEquals("GET", get.headers.get("x-up"));
		assertEquals("echo:", get.body);
		final Reply post = send(s, "POST http://127.0.0.1:" + port + "/form HTTP/1.1\r\nHost: h\r\nContent-Length: 5\r\n\r\nhello");
		assertEquals(201, post.status);
		assertEquals("POST", post.headers.get("x-up"));
		assertEquals("echo:hello", post.body);
		// Upstream gets origin-form paths, not the absolute URIs the client sent, and no Referer.
		assertEquals(List.of("GET /a/b?c=1 null ", "POST /form null hello"), seen);
	}

	@Test
	public void upstreamFailureAnswers503AfterRetriesAnd504OnTimeout() throws Exception {
		startProxy(false);
		final ServerSocket free = serverSocket(1);
		// Binding a port and closing it leaves a port that refuses connections.
		final int refused = free.getLocalPort();
		free.close();
		final long start = System.currentTimeMillis();
		final Reply failed = send(client(), get("http://127.0.0.1:" + refused + "/"));
		assertEquals(503, failed.status);
		assertEquals("0", failed.headers.get("content-length"));
		assertTrue(System.currentTimeMillis() - start >= 400); // three tries, 200 ms apart

		// a server that hangs up unanswered: GET is tried three times, POST once
		final ServerSocket hangUp = serverSocket(50);
		final AtomicInteger accepts = new AtomicInteger();
		final Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					final Socket tried = hangUp.accept();
					accepts.incrementAndGet(); // before the hang-up the proxy waits for
					tried.close();
				}
			} catch (IOException closed) {
				// test over
			}
		});
		acceptor.start();
		assertEquals(503, send(client(), get("http://127.0.0.1:" + hangUp.getLocalPort() + "/")).status);
		// A GET goes upstream three times before the 503.
		assertEquals(3, accepts.get());
		assertEquals(503, send(client(), "POST http://127.0.0.1:" + hangUp.getLocalPort() + "/ HTTP/1.1\r\nHost: h\r\nContent-Length: 1\r\n\r\nx").status);
		// The POST raises the count by only one, so it goes upstream just once.
		assertEquals(4, accepts.get());
		hangUp.close();
		acceptor.join(2000);

		// a server whose accept queue is full never completes the connect
		final ServerSocket full = serverSocket(1);
		// With backlog 1 and no accept, connects queue until the queue is full; the next 300 ms
		// connect then times out, within at most 10 tries.
		for (int i = 0; i < 10; i++) {
			final Socket filler = new Socket();
			closing.add(filler);
			try {
				filler.connect(full.getLocalSocketAddress(), 300);
			} catch (SocketTimeoutException queueFull) {
				break;
			}
		}
		// A connect that times out gets 504, while a refused connect gets 503.
		assertEquals(504, send(client(), get("http://127.0.0.1:" + full.getLocalPort() + "/")).status);

		service.refreshHistory();
		// getHistory lists the oldest exchange first, so entry 0 is the refused request from the
		// start of this test.
		final String error = service.getHistory().get(0).getError();
		assertTrue(error, error.contains("refused"));
	}

	@Test
	public void connectRelaysBothWays() throws Exception {
		startProxy(false);
		final ServerSocket target = serverSocket(1);
		final Socket s = client();
		// No Content-Length comes back, so send reads only the status line and the headers.
		final Reply established = send(s, "CONNECT 127.0.0.1:" + target.getLocalPort() + " HTTP/1.1\r\n\r\n");
		assertEquals(200, established.status);
		assertTrue(established.statusLine, established.statusLine.endsWith(" 200 Connection Established"));
		try (Socket far = target.accept()) {
			far.setSoTimeout(5000);
			s.getOutputStream().write("ping".getBytes(ISO_8859_1));
			assertEquals("ping", new String(far.getInputStream().readNBytes(4), ISO_8859_1));
			far.getOutputStream().write("pong".getBytes(ISO_8859_1));
			assertEquals("pong", new String(s.getInputStream().readNBytes(4), ISO_8859_1));
			s.close();
			// Closing the client makes the proxy close the far side, so the read returns end of
			// stream.
			assertEquals(-1, far.getInputStream().read());
		}
		// A CONNECT target with no port gets 400.
		assertEquals(400, send(client(), "CONNECT 127.0.0.1 HTTP/1.1\r\n\r\n").status);
	}

	@Test
	public void answersLocalRoutes() throws Exception {
		startProxy(false);
		final Socket s = client();
		// prox.y is answered by the proxy itself: /test gives "OK", any other path 404, both on
		// one kept-alive socket.
		final Reply ok = send(s, get("http://prox.y/test"));
		assertEquals(200, ok.status);
		assertEquals("OK", ok.body);
		assertEquals(404, send(s, get("http://prox.y/other")).status);
	}

	@Test
	public void filteringBlocksDeniedHosts() throws Exception {
		final int port = startUpstream();
		Files.write(new File(context.getFilesDir(), "domainPermissions").toPath(),
				"D,localhost\nD,0.0.1\nA,127.0.0.1\n".getBytes(ISO_8859_1));
		startProxy(false);
		// Before filtering is switched on, even the denied localhost goes through.
		assertEquals(200, send(client(), get("http://localhost:" + port + "/bypass")).status);
		service.setLicensed(false);
		host.step();

		final Socket s = client();
		// ads.doubleclick.net is blocked by a default rule and localhost by the file. Each gets an
		// empty 404 on the same socket, and the socket stays usable afterwards.
		for (String uri : new String[]{"http://ads.doubleclick.net/x", "http://localhost:" + port + "/denied"}) {
			final Reply blocked = send(s, get(uri));
			assertEquals(uri, 404, blocked.status);
			assertEquals("0", blocked.headers.get("content-length"));
		}
		final ServerSocket target = serverSocket(1);
		assertEquals(404, send(client(), "CONNECT localhost:" + target.getLocalPort() + " HTTP/1.1\r\n\r\n").status);
		// Waiting 100 ms for an accept shows that the proxy never dialled the blocked target.
		target.setSoTimeout(100);
		try {
			target.accept().close();
			throw new AssertionError("blocked CONNECT opened a connection");
		} catch (SocketTimeoutException expected) {
			// nothing connected
		}
		assertEquals(200, send(s, get("http://127.0.0.1:" + port + "/allowed")).status);
		// Blocked requests never reach upstream.
		assertEquals(List.of("GET /bypass null ", "GET /allowed null "), seen);

		service.refreshHistory();
		final List<TransactionInfo> log = service.getHistory();
		assertFalse(log.get(0).isBlocked());
		// Entry 0 is the bypass, entries 1 and 2 the blocked GETs, entry 3 the blocked CONNECT and
		// entry 4 the allowed GET.
		assertTrue(log.get(1).isBlocked() && log.get(2).isBlocked() && log.get(3).isBlocked());
		assertFalse(log.get(4).isBlocked());
	}

	@Test
	public void ownPackagesAreNeverFiltered() throws Exception {
		final int port = startUpstream();
		// Maps this process's loopback uid to a package named under the app's own prefix; with
		// filtering on and localhost denied, the request still gets 200.
		shadowOf(context.getPackageManager()).setPackagesForUid(loopbackUid(), "com.velderia.interceptor.helper");
		Files.write(new File(context.getFilesDir(), "domainPermissions").toPath(), "D,localhost\n".getBytes(ISO_8859_1));
		startProxy(true);
		assertEquals(200, send(client(), get("http://localhost:" + port + "/own")).status);
	}

	@Test
	public void modeBBlocksPathPatternsAndDropsReferer() throws Exception {
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		final ListView items = about.findViewById(android.R.id.list);
		// Eleven clicks on the first row of the About list come before startProxy; the path
		// blocking and Referer removal below depend on them.
		for (int i = 0; i < 11; i++) {
			items.performItemClick(null, 0, items.getItemIdAtPosition(0));
		}
		final int port = startUpstream();
		startProxy(true);
		final Socket s = client();
		assertEquals(404, send(s, get("http://127.0.0.1:" + port + "/ads/banner.png")).status);
		assertEquals(200, send(s, get("http://127.0.0.1:" + port + "/page", "Referer: http://elsewhere/\r\n")).status);
		// The Referer was removed before forwarding, and the blocked path never reached upstream.
		assertEquals(List.of("GET /page null "), seen);
	}

	@Test
	public void historyKeepsTheLast200ExchangesForTheLogScreen() throws Exception {
		startProxy(false);
		final int uid = loopbackUid();
		final Socket s = client();
		// 210 requests plus /test make 211 exchanges, more than the 200 that are kept.
		for (int i = 0; i < 210; i++) {
			send(s, get("http://prox.y/" + i));
		}
		assertEquals(200, send(s, get("http://prox.y/test")).status);

		final HttpLogListActivity screen = Robolectric.buildActivity(HttpLogListActivity.class).setup().get();
		// The step delivers the service's binder to the screen so its list can fill.
		host.step();
		final ListView list = screen.findViewById(android.R.id.list);
		// At most 200 entries; the lower bound is loose.
		assertTrue(list.getCount() <= 200 && list.getCount() > 190);
		// The screen lists the newest entry first; the entry before it, /209, got 404 because only
		// /test is answered OK.
		final TransactionInfo newest = (TransactionInfo) list.getItemAtPosition(0);
		assertEquals("GET http://prox.y/test HTTP/1.1", newest.getRequest().getRequestLine().toString());
		assertEquals(200, newest.getResponse().getStatusLine().getStatusCode());
		// The uid logged for the client matches the one loopbackUid resolved.
		assertEquals(Integer.valueOf(uid), newest.getUid());
		assertEquals("GET http://prox.y/209 HTTP/1.1", ((TransactionInfo) list.getItemAtPosition(1)).getRequest().getRequestLine().toString());
		assertEquals(404, ((TransactionInfo) list.getItemAtPosition(1)).getResponse().getStatusLine().getStatusCode());
		assertNotNull(newest.getTimestamp());
	}
}
