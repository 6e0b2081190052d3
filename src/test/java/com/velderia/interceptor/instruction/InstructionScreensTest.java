/*
 * Drives the setup and uninstall instruction screens, with the proxy service available through
 * AppHost. The system properties http.proxyHost and http.proxyPort decide whether the proxy ticks
 * show. The start button launches the service and shows its tick once it is running. Further
 * checks cover the licence check button, the settings buttons, the disabled data usage button, the
 * delayed test page load in the WebView and the up button on the uninstall screen.
 */
package com.velderia.interceptor.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.velderia.interceptor.AppHost;
import com.velderia.interceptor.R;
import com.velderia.interceptor.proxyservice.HttpProxyService;
import com.velderia.interceptor.subscription.LicensePurchasingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstructionScreensTest {

	/**
	 * The host is shut down after each test, together with any service a test started.
	 */
	private final AppHost host = new AppHost().declareServices(HttpProxyService.class);

	@After
	public void tearDown() {
		host.shutdown();
		// System properties are shared by the whole JVM, so they are cleared here to keep them out
		// of later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void proxyTicksShowOnlyForTheLocalProxyOn8118() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8118");
		final ActivityController<SetupInstructionsActivity> setup = Robolectric.buildActivity(SetupInstructionsActivity.class).setup();
		assertTrue(shown(setup.get(), R.id.proxy_host_ok) && shown(setup.get(), R.id.proxy_port_ok));

		System.setProperty("http.proxyHost", "proxy.example");
		System.setProperty("http.proxyPort", "3128");
		// The properties are read again on resume, so a pause and resume with another proxy hides
		// both ticks.
		setup.pause().resume();
		assertFalse(shown(setup.get(), R.id.proxy_host_ok) || shown(setup.get(), R.id.proxy_port_ok));
	}

	@Test
	public void startButtonStartsTheServiceAndItsTickShows() {
		final SetupInstructionsActivity setup = Robolectric.buildActivity(SetupInstructionsActivity.class).setup().get();
		assertFalse(shown(setup, R.id.proxy_service_ok));

		// The button disables itself on click. After the host has run the service it stays
		// disabled and the service tick shows.
		setup.findViewById(R.id.start_service).performClick();
		assertFalse(setup.findViewById(R.id.start_service).isEnabled());
		host.run(300);
		assertNotNull(host.service(HttpProxyService.class));
		assertTrue(shown(setup, R.id.proxy_service_ok));
		assertFalse(setup.findViewById(R.id.start_service).isEnabled());
	}

	@Test
	public void licenceViewsAndSettingsButtons() {
		final SetupInstructionsActivity setup = Robolectric.buildActivity(SetupInstructionsActivity.class).setup().get();
		// Once the host has run, the licence check button is enabled and neither the licensed nor
		// the failed status shows.
		host.run(300);
		assertTrue(setup.findViewById(R.id.check_license).isEnabled());
		assertFalse(shown(setup, R.id.licensing_status_ok) || shown(setup, R.id.license_check_failed));
		setup.findViewById(R.id.check_license).performClick();
		assertEquals(LicensePurchasingActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

		assertSettingsButtons(setup);
		// The data usage button is disabled, and clicking it starts no activity.
		assertFalse(setup.findViewById(R.id.open_data_usage).isEnabled());
		setup.findViewById(R.id.open_data_usage).performClick();
		assertNull(shadowOf(setup).getNextStartedActivity());
	}

	@Test
	public void webViewLoadsTheTestPageTwoSecondsAfterResume() {
		final SetupInstructionsActivity setup = Robolectric.buildActivity(SetupInstructionsActivity.class).setup().get();
		final WebView web = setup.findViewById(R.id.ping_response);
		// The load happens 2000 ms after resume: nothing is loaded at 1900 ms, and the next 100 ms
		// reaches the delay and loads the page.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(web).getLastLoadedUrl());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("http://prox.y/test", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void uninstallScreenSettingsButtonsAndUp() {
		final UninstallingInstructionsActivity uninstall = Robolectric.buildActivity(UninstallingInstructionsActivity.class).setup().get();
		assertSettingsButtons(uninstall);
		// Home acts as up and finishes the screen.
		assertTrue(shadowOf(uninstall).clickMenuItem(android.R.id.home));
		assertTrue(uninstall.isFinishing());
	}

	private static void assertSettingsButtons(Activity screen) {
		screen.findViewById(R.id.open_wifi_settings).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.open_apn_settings).performClick();
		assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	/**
	 * True only for VISIBLE, so both INVISIBLE and GONE count as hidden.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
