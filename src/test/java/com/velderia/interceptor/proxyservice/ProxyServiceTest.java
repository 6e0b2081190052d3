/*
 * Runs HttpProxyService inside AppHost and checks it from outside: its foreground notification and
 * toasts, requests sent to the proxy, the switch between bypass and filtering on licence results,
 * and the per-app decision made from the socket table. start() launches the service and waits for
 * it, get() sends one raw request, and callback() reaches the licence callback by reflection. The
 * billing client returns no purchases, so a freshly started service is in bypass mode and shows
 * the expired toast. tearDown shuts the host down after every test.
 */
package com.velderia.interceptor.proxyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velderia.interceptor.AppHost;
import com.velderia.interceptor.R;
import com.velderia.interceptor.servicecontroller.ServiceControllerActivity;
import com.velderia.interceptor.subscription.LicenseChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** HttpProxyService as the app starts it, in the host, with the billing stand-in answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppHost host = new AppHost().declareServices(HttpProxyService.class);

	@After
	public void tearDown() {
		host.shutdown();
		host.run(100);
	}

	/**
	 * isProxyRunning reports the bypass proxy, which is up while the service is not licensed.
	 */
	@Test
	public void startGoesForegroundInBypassAndServesOnce() throws Exception {
		final HttpProxyService service = start();
		assertTrue(service.isProxyRunning());
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		final Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotification(R.string.notification_service_bypass, notification);
		assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
		// Tapping the notification launches ServiceControllerActivity with ACTION_MAIN.
		final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, tap.getAction());
		assertEquals(ServiceControllerActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(app.getString(R.string.toast_expired), ShadowToast.getTextOfLatestToast());
		assertTrue(get("http://prox.y/test").endsWith("\r\n\r\nOK"));

		// A second start intent reaches the same service instance: no new service is created and
		// shownToastCount stays at 1.
		app.startService(HttpProxyService.newIntent(app));
		host.run(300);
		assertSame(service, host.service(HttpProxyService.class));
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(get("http://prox.y/test").endsWith("\r\n\r\nOK"));
	}

	/**
	 * After stopService the host holds no service and the stopped toast is shown. Starting again
	 * must then serve requests, so the second server has to be able to listen again.
	 */
	@Test
	public void stopFreesPortAndServerStartsAgain() throws Exception {
		start();
		app.stopService(HttpProxyService.newIntent(app));
		host.run(300);
		assertNull(host.service(HttpProxyService.class));
		assertEquals(app.getString(R.string.toast_service_stopped), ShadowToast.getTextOfLatestToast());

		start();
		assertTrue(get("http://prox.y/test").endsWith("\r\n\r\nOK"));
	}

	@Test
	public void licenceResultsSwitchModeNotificationAndBoundScreen() throws Exception {
		// The screen, once set up and given a host run, shows the bypass state of the running
		// service. The tests then call the captured callback the way the licence check would.
		final HttpProxyService service = start();
		final ActivityController<ServiceControllerActivity> screen =
				Robolectric.buildActivity(ServiceControllerActivity.class).setup();
		host.run(200);
		final TextView state = screen.get().findViewById(R.id.service_state);
		assertEquals(app.getString(R.string.service_state_bypass), state.getText().toString());

		final LicenseChecker.LicenseCallback check = callback(service);
		// After one host step, onLicensed(true) takes the bypass proxy down, reposts the running
		// notification, shows the licensed toast and updates the bound screen's text.
		check.onLicensed(true);
		host.step();
		assertFalse(service.isProxyRunning());
		assertNotification(R.string.notification_service_running, posted());
		assertEquals(app.getString(R.string.toast_has_been_licensed), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.service_state_running), state.getText().toString());

		// a connection asks for a check, but the last one is less than a minute old
		get("http://prox.y/test");
		// isProxyRunning stays false, so the connection did not move the service out of licensed
		// mode.
		host.run(300);
		assertFalse(service.isProxyRunning());

		// unbindProxy, the verification-error result, puts the service back in bypass, and the
		// screen follows.
		check.unbindProxy();
		host.step();
		assertTrue(service.isProxyRunning());
		assertNotification(R.string.notification_service_bypass, posted());
		assertEquals(app.getString(R.string.service_state_bypass), state.getText().toString());
		// The activity is run through pause, stop and destroy before tearDown shuts the host down.
		screen.pause().stop().destroy();
	}

	@Test
	public void clientAppFromSocketTablesOwnPackagesAllowed() throws Exception {
		final HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		upstream.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("up".getBytes(StandardCharsets.US_ASCII));
			exchange.close();
		});
		upstream.start();
		try (FileWriter rules = new FileWriter(new File(app.getFilesDir(), "domainPermissions"))) {
			rules.write("D,127.0.0.1\n");
		}
		final String url = "http://127.0.0.1:" + upstream.getAddress().getPort() + "/";
		// The test's own connections belong to this process's uid, so the packages mapped to that
		// uid decide which client app the proxy sees.
		final int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
		final ShadowPackageManager packages = shadowOf(app.getPackageManager());
		try {
			packages.setPackagesForUid(uid, "org.example.browser");
			start().setLicensed(false);
			assertTrue(get(url).startsWith("HTTP/1.1 404"));
			// the uid was asked once: the answer stays for this server
			packages.setPackagesForUid(uid, app.getPackageName());
			assertTrue(get(url).startsWith("HTTP/1.1 404"));

			host.shutdown();
			host.run(100);
			// The new server asks again: the uid now maps to this app's own package, and the
			// request reaches upstream despite the rule.
			start().setLicensed(false);
			assertTrue(get(url).endsWith("\r\n\r\nup"));
		} finally {
			upstream.stop(0);
		}
	}

	/**
	 * Sends the start intent and runs the host for 500 ms so the service is up before the test
	 * talks to it; returns the host's instance, or null if there is none.
	 */
	private HttpProxyService start() {
		app.startService(HttpProxyService.newIntent(app));
		host.run(500);
		return host.service(HttpProxyService.class);
	}

	private Notification posted() {
		// The service posts under notification id 1 in every mode, so this reads the notification
		// currently shown.
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
	}

	private void assertNotification(int text, Notification notification) {
		assertEquals("Interceptor v1.2.3", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** The callback the service handed to its BillingLicenseChecker, behind the throttle. */
	private static LicenseChecker.LicenseCallback callback(HttpProxyService service) throws Exception {
		// Follows licenseChecker, then delegate, then callback; renaming any of these fields makes
		// the test fail at run time with NoSuchFieldException.
		final Object throttled = field(service, "licenseChecker");
		return (LicenseChecker.LicenseCallback) field(field(throttled, "delegate"), "callback");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, not its superclasses, so each
		// field must be declared there.
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** One request through the proxy on 8118; the whole answer as text. */
	private static String get(String url) throws Exception {
		return AppHost.sendToProxy("GET " + url + " HTTP/1.1\r\nHost: " + url.split("/")[2] + "\r\nConnection: close\r\n\r\n");
	}
}
