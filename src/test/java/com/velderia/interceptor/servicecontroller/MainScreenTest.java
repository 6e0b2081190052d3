/*
 * Drives ServiceControllerActivity against HttpProxyService running in AppHost. It checks the
 * title and state text, and the enabled state of the start, stop and logs buttons, across the
 * stopped, bypass and running states. It also checks which screen each button and menu item opens.
 * assertOpened takes the next activity started from the screen, so each click must be checked
 * before the next click.
 */
package com.velderia.interceptor.servicecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.velderia.interceptor.AppHost;
import com.velderia.interceptor.R;
import com.velderia.interceptor.about.AboutActivity;
import com.velderia.interceptor.domainpermissionlist.DomainPermissionListActivity;
import com.velderia.interceptor.httploglist.HttpLogListActivity;
import com.velderia.interceptor.instruction.SetupInstructionsActivity;
import com.velderia.interceptor.instruction.UninstallingInstructionsActivity;
import com.velderia.interceptor.logcat.LogcatActivity;
import com.velderia.interceptor.proxyservice.HttpProxyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final AppHost host = new AppHost().declareServices(HttpProxyService.class);
	private final ServiceControllerActivity main = Robolectric.buildActivity(ServiceControllerActivity.class).setup().get();

	@After
	public void tearDown() {
		host.shutdown();
	}

	/**
	 * While unlicensed, start opens the setup instructions instead of starting the service, so the
	 * host still holds no service.
	 */
	@Test
	public void stoppedShowsLicenceTitleAndStartOpensSetupWhileUnlicensed() {
		host.run(300);
		assertEquals("Ad-blocking proxy | Not licensed", main.getSupportActionBar().getTitle());
		assertState("Stopped", true, false, false);

		main.findViewById(R.id.start_service).performClick();
		host.step();
		assertOpened(SetupInstructionsActivity.class);
		assertNull(host.service(HttpProxyService.class));
	}

	@Test
	public void runningStatesFollowTheServiceAndStopStopsIt() {
		// Started directly, the service comes up in bypass mode: start is disabled, stop and logs
		// are enabled.
		main.startService(HttpProxyService.newIntent(main));
		host.run(500);
		assertState("Running in bypass mode", false, true, true);

		// One host step is enough for the service's change to reach the screen's state text.
		host.service(HttpProxyService.class).setLicensed(false);
		host.step();
		assertState("Running", false, true, true);

		// The stop goes through the screen; the host run lets the service be destroyed before the
		// stopped state is checked.
		main.findViewById(R.id.stop_service).performClick();
		host.run(300);
		assertNull(host.service(HttpProxyService.class));
		assertState("Stopped", true, false, false);
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		main.findViewById(R.id.show_instructions).performClick();
		assertOpened(SetupInstructionsActivity.class);
		main.findViewById(R.id.show_http_logs_button).performClick();
		assertOpened(HttpLogListActivity.class);
		main.findViewById(R.id.show_domain_permissions_button).performClick();
		assertOpened(DomainPermissionListActivity.class);

		final android.view.Menu menu = shadowOf(main).getOptionsMenu();
		assertNotNull(menu);
		// items and screens are paired by index: the i-th menu item must open the i-th screen, and
		// onOptionsItemSelected must report every one as handled.
		final int[] items = {R.id.action_logcat, R.id.action_setup_instructions, R.id.action_about, R.id.action_uninstalling_instructions};
		final Class<?>[] screens = {LogcatActivity.class, SetupInstructionsActivity.class, AboutActivity.class, UninstallingInstructionsActivity.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(main.onOptionsItemSelected(menu.findItem(items[i])));
			assertOpened(screens[i]);
		}
	}

	private void assertOpened(Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertState(String state, boolean start, boolean stop, boolean logs) {
		assertEquals(state, ((TextView) main.findViewById(R.id.service_state)).getText().toString());
		assertEquals(start, main.findViewById(R.id.start_service).isEnabled());
		assertEquals(stop, main.findViewById(R.id.stop_service).isEnabled());
		assertEquals(logs, main.findViewById(R.id.show_http_logs_button).isEnabled());
		// In every state, the screen must not have finished itself.
		assertFalse(main.isFinishing());
	}
}
