package com.velderia.interceptor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velderia.interceptor.instruction.SetupInstructionsActivity;
import com.velderia.interceptor.proxyservice.HttpProxyService;
import com.velderia.interceptor.servicecontroller.ServiceControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The start: runs the app's launcher, ServiceControllerActivity, in its host (Robolectric with
 * AppHost) and prints what the main screen shows. With -Dserve=SECONDS it also presses the main
 * screen's start button, which opens the setup screen while unlicensed, presses that screen's
 * start button, and keeps the proxy serving on port 8118 for that long before stopping it.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws IOException {
		// the app's log goes to the buffer that stubs/bin/logcat reads
		ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("LOGCAT_BUFFER"), true), true);
		final AppHost host = new AppHost().declareServices(HttpProxyService.class);
		final ActivityController<ServiceControllerActivity> main =
				Robolectric.buildActivity(ServiceControllerActivity.class).setup();
		host.run(1000);
		print("main screen", main.get());

		final int serve = Integer.getInteger("serve", 0);
		if (serve <= 0) {
			main.pause().stop().destroy();
			return;
		}
		main.get().findViewById(R.id.start_service).performClick();
		host.step();
		final Intent opened = shadowOf(main.get()).getNextStartedActivity();
		final ActivityController<SetupInstructionsActivity> setup = Robolectric.buildActivity(
				SetupInstructionsActivity.class, opened).setup();
		host.step();
		System.out.println("[start] main screen's start button opened " + opened.getComponent().getShortClassName());
		setup.get().findViewById(R.id.start_service).performClick();
		host.run(1000);
		System.out.println("[start] setup screen: start button pressed; service "
				+ (host.service(HttpProxyService.class) != null ? "running" : "not running"));
		setup.pause().stop();
		main.pause().resume();
		host.run(500);
		print("main screen", main.get());
		System.out.println("[start] proxy serving on localhost:8118 for " + serve + " s");
		host.run(serve * 1000L);

		main.get().findViewById(R.id.stop_service).performClick();
		host.run(1000);
		print("main screen after stop", main.get());
		setup.destroy();
		main.pause().stop().destroy();
		host.shutdown();
	}

	private static void print(String what, AppCompatActivity activity) {
		System.out.println("[start] " + what + ":");
		System.out.println("  title:    " + activity.getSupportActionBar().getTitle());
		System.out.println("  state:    " + ((TextView) activity.findViewById(R.id.service_state)).getText());
		System.out.println("  buttons:  start " + enabled(activity, R.id.start_service)
				+ ", stop " + enabled(activity, R.id.stop_service)
				+ ", setup instructions " + enabled(activity, R.id.show_instructions)
				+ ", HTTP logs " + enabled(activity, R.id.show_http_logs_button)
				+ ", domain permissions " + enabled(activity, R.id.show_domain_permissions_button));
	}

	private static String enabled(AppCompatActivity activity, int id) {
		return activity.findViewById(id).isEnabled() ? "enabled" : "disabled";
	}
}
