/*
 * Sends real requests through the hosted proxy service to a local HTTP server and checks what the
 * HTTP log list and detail screens show for them. makeTraffic registers a fake "Browser" package
 * for this process's uid, starts the upstream server and the proxy, then sends one request that
 * succeeds, one that fails and one that is blocked. The list test checks order, labels, colours
 * and the clear and reload menu items. The detail test opens each row through the list's click
 * intent. A separate test points the logcat screen at a file named by the LOGCAT_BUFFER
 * environment variable.
 */
package com.velderia.interceptor.httploglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velderia.interceptor.AppHost;
import com.velderia.interceptor.R;
import com.velderia.interceptor.domainpermissioneditor.DomainPermissionEditorActivity;
import com.velderia.interceptor.httplogdetail.HttpLogDetailActivity;
import com.velderia.interceptor.logcat.LogcatActivity;
import com.velderia.interceptor.proxyservice.HttpProxyService;
import com.velderia.interceptor.transaction.TransactionInfo;
import com.velderia.interceptor.transaction.TransactionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {

	/**
	 * The host declares the proxy service so that startService creates it. tearDown shuts it down
	 * before the upstream server stops.
	 */
	private final AppHost host = new AppHost().declareServices(HttpProxyService.class);
	/**
	 * Only set by makeTraffic, so it stays null, and is skipped in tearDown, for the logcat test.
	 */
	private HttpServer upstream;

	@After
	public void tearDown() {
		host.shutdown();
		if (upstream != null) {
			upstream.stop(0);
		}
	}

	@Test
	public void logcatShowsTheDeviceLogAndClearEmptiesIt() throws IOException {
		// Paths.get throws when LOGCAT_BUFFER is unset, so the environment must provide a writable
		// file path.
		final Path buffer = Paths.get(System.getenv("LOGCAT_BUFFER"));
		Files.write(buffer, "12-19 01:02:03.456 I/Tag( 42): hello\n".getBytes(StandardCharsets.UTF_8));
		final LogcatActivity logcat = Robolectric.buildActivity(LogcatActivity.class).setup().get();
		final TextView log = logcat.findViewById(R.id.log_messages);
		assertEquals("12-19 01:02:03.456 I/Tag( 42): hello\n", log.getText().toString());

		// Clearing truncates the buffer file to 0 bytes and empties the text view in the same
		// step.
		assertTrue(AppHost.selectMenuItem(logcat, R.id.clear_log_messages));
		assertEquals(0, Files.size(buffer));
		assertEquals("", log.getText().toString());
	}

	@Test
	public void listShowsTrafficNewestFirstAndClearAndReloadAct() throws IOException {
		makeTraffic();
		final HttpLogListActivity list = Robolectric.buildActivity(HttpLogListActivity.class).setup().get();
		host.step();
		final ListView rows = list.findViewById(android.R.id.list);
		// Newest first: the blocked request was sent last, so it has the lowest position and /h6ok
		// the highest.
		assertTrue(position(rows, "/h6ad") < position(rows, "/h6fail") && position(rows, "/h6fail") < position(rows, "/h6ok"));
		assertRow(rows, "/h6ad", ">>> Blocked", R.color.backgroundColorRequestBlocked);
		assertRow(rows, "/h6fail", ">>> Error, ", R.color.backgroundColorRequestError);
		assertRow(rows, "/h6ok", "200 OK", R.color.backgroundColorRequestProcessed);

		// After clearing, new traffic stays out of the list until reload is chosen, which is why
		// /h6again is absent first and present afterwards.
		assertTrue(AppHost.selectMenuItem(list, R.id.clear_http_logs));
		assertEquals(-1, position(rows, "/h6ok"));
		send("GET http://127.0.0.1:" + upstream.getAddress().getPort() + "/h6again HTTP/1.1\r\n");
		assertEquals(-1, position(rows, "/h6again"));
		assertTrue(AppHost.selectMenuItem(list, R.id.reload_http_logs));
		assertTrue(position(rows, "/h6again") >= 0);
	}

	@Test
	public void detailShowsEachOutcomeOpenedFromTheList() throws IOException {
		makeTraffic();
		// A request line without an absolute URI, sent as HTTP/1.0. Its detail must show
		// "(Unknown)" as host and disable the permission editor button.
		send("GET /h6nohost HTTP/1.0\r\n");
		final HttpLogListActivity list = Robolectric.buildActivity(HttpLogListActivity.class).setup().get();
		host.step();
		final ListView rows = list.findViewById(android.R.id.list);

		HttpLogDetailActivity detail = open(list, rows, "/h6ok");
		// The title must end with a time of the form 12:34:56.789.
		assertTrue(String.valueOf(detail.getSupportActionBar().getTitle()).matches(".* \\d\\d:\\d\\d:\\d\\d.\\d{3}"));
		assertEquals("Browser", text(detail, R.id.client_app_name));
		assertNotNull(((ImageView) detail.findViewById(R.id.client_app_icon)).getDrawable());
		assertEquals("127.0.0.1", text(detail, R.id.host_name));
		// Request headers start with the absolute request line and then Host. The response headers
		// must carry the upstream's X-Up header as "X-up: yes".
		assertTrue(text(detail, R.id.request_headers).startsWith("GET http://127.0.0.1:" + upstream.getAddress().getPort() + "/h6ok HTTP/1.1\nHost: 127.0.0.1"));
		assertTrue(text(detail, R.id.response_headers), text(detail, R.id.response_headers).matches("(?s)HTTP/1.1 200 OK\n.*X-up: yes.*"));
		assertBackground(detail, R.color.backgroundColorRequestProcessed);
		// The edit button opens the permission editor with the request's host passed in the
		// "domainName" extra.
		detail.findViewById(R.id.edit_domain_permission).performClick();
		final Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(DomainPermissionEditorActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("127.0.0.1", edit.getStringExtra("domainName"));

		detail = open(list, rows, "/h6fail");
		assertTrue(text(detail, R.id.response_headers).startsWith(">>> Error, "));
		assertBackground(detail, R.color.backgroundColorRequestError);

		detail = open(list, rows, "/h6ad");
		assertEquals("ads.doubleclick.net", text(detail, R.id.host_name));
		assertEquals(">>> Blocked", text(detail, R.id.response_headers));
		assertBackground(detail, R.color.backgroundColorRequestBlocked);

		detail = open(list, rows, "/h6nohost");
		assertEquals("(Unknown)", text(detail, R.id.host_name));
		assertFalse(detail.findViewById(R.id.edit_domain_permission).isEnabled());
	}

	/** A processed, a failed and a blocked request through the filtering proxy, from the app "Browser". */
	private void makeTraffic() throws IOException {
		// Installs a package labelled "Browser" and maps this process's uid to it. The proxy's
		// clients connect from this same process, so their traffic is attributed to "Browser".
		final PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.applicationInfo = new android.content.pm.ApplicationInfo();
		browser.applicationInfo.packageName = browser.packageName;
		browser.applicationInfo.nonLocalizedLabel = "Browser";
		final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(browser);
		shadowOf(pm).setPackagesForUid((Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid"), browser.packageName);

		// The upstream answers every path with 200, a 2-byte body "ok" and an X-Up header.
		upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		upstream.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("X-Up", "yes");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		upstream.start();

		// The proxy is started and given time to run before setLicensed(false) and the first
		// request.
		RuntimeEnvironment.getApplication().startService(HttpProxyService.newIntent(RuntimeEnvironment.getApplication()));
		host.run(500);
		host.service(HttpProxyService.class).setLicensed(false);
		send("GET http://127.0.0.1:" + upstream.getAddress().getPort() + "/h6ok HTTP/1.1\r\n");
		// Binding port 0 finds a free port, and closing it at once means a connection there is
		// refused, which yields the error row. The try block's own close is then a no-op.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			final int port = closed.getLocalPort();
			closed.close();
			send("GET http://127.0.0.1:" + port + "/h6fail HTTP/1.1\r\n");
		}
		// Nothing in this test writes a rule for ads.doubleclick.net, yet the request must be
		// logged as ">>> Blocked".
		send("GET http://ads.doubleclick.net/h6ad HTTP/1.1\r\n");
	}

	private static String send(String requestLine) throws IOException {
		// Adds Host and Connection: close so that every request ends after one response.
		return AppHost.sendToProxy(requestLine + "Host: 127.0.0.1\r\nConnection: close\r\n\r\n");
	}

	/** The list position of this run's request to the path, -1 when not listed. */
	private static int position(ListView rows, String path) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Matches on the URI's end, so an absolute URI and a bare path both match their path.
			if (TransactionUtils.getRequestLine((TransactionInfo) rows.getAdapter().getItem(i)).getUri().endsWith(path)) {
				return i;
			}
		}
		return -1;
	}

	private HttpLogDetailActivity open(HttpLogListActivity list, ListView rows, String path) {
		// The click starts the detail screen. Its intent is taken from the list and used to build
		// a real detail activity.
		shadowOf(rows).performItemClick(position(rows, path));
		return Robolectric.buildActivity(HttpLogDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static void assertRow(ListView rows, String path, String text, int colour) {
		// Each list row is a single TextView whose background is a ColorDrawable in the outcome's
		// colour.
		final TextView row = (TextView) rows.getAdapter().getView(position(rows, path), null, rows);
		assertTrue(row.getText().toString(), row.getText().toString().contains(text));
		assertEquals(rows.getContext().getColor(colour), ((ColorDrawable) row.getBackground()).getColor());
	}

	private static void assertBackground(HttpLogDetailActivity detail, int colour) {
		// The outcome colour is set on the parent of the response headers view, not on the view
		// itself.
		final View parent = (View) detail.findViewById(R.id.response_headers).getParent();
		assertEquals(detail.getColor(colour), ((ColorDrawable) parent.getBackground()).getColor());
	}

	private static String text(HttpLogDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
