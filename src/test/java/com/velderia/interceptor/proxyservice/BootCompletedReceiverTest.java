/*
 * Checks that BootCompletedReceiver starts HttpProxyService only for a boot broadcast, and only
 * while the package com.velderia.interceptor2 is not installed. It also checks that the service it
 * starts posts its foreground notification. A ContextWrapper records which start method the
 * receiver used, and the Robolectric package manager installs and removes the other package.
 * AppHost then runs the service.
 */
package com.velderia.interceptor.proxyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.velderia.interceptor.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

	@Test
	public void bootStartsServiceInForegroundUnlessSuccessorInstalled() {
		final Application app = RuntimeEnvironment.getApplication();
		final AppHost host = new AppHost().declareServices(HttpProxyService.class);
		final List<String> starts = new ArrayList<>();
		// Both overrides still call super, so the service really starts in the host; the list only
		// records which start path the receiver took.
		final ContextWrapper context = new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				starts.add("background");
				return super.startService(service);
			}

			@Override
			public ComponentName startForegroundService(Intent service) {
				starts.add("foreground");
				return super.startForegroundService(service);
			}
		};
		final BootCompletedReceiver receiver = new BootCompletedReceiver();
		final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

		// This is sent before the other package exists, so the empty list checked later shows that
		// this action alone starts nothing.
		receiver.onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		final ShadowPackageManager packages = shadowOf(app.getPackageManager());
		final PackageInfo successor = new PackageInfo();
		successor.packageName = "com.velderia.interceptor2";
		successor.applicationInfo = new ApplicationInfo();
		successor.applicationInfo.packageName = successor.packageName;
		packages.installPackage(successor);
		receiver.onReceive(context, boot);
		assertTrue(starts.isEmpty());

		packages.deletePackage(successor.packageName);
		receiver.onReceive(context, boot);
		// Exactly one start, made through startForegroundService rather than startService.
		assertEquals("[foreground]", starts.toString());
		try {
			// The 300 ms run lets the service be created and call startForeground, which here uses
			// notification id 1.
			host.run(300);
			assertEquals(1, shadowOf(host.service(HttpProxyService.class)).getLastForegroundNotificationId());
		} finally {
			// Stopping the host in finally means no running service outlives the test, even when
			// an assertion fails.
			host.shutdown();
			host.run(100);
		}
	}
}
