/*
 * Tests LicenseManager's check through the billing client b, whose purchase list stays empty
 * unless a test adds to it, and tests ThrottledLicenseChecker's interval. The callback records
 * each result as a short word, so one list shows the results in order. tearDown clears b's static
 * catalogue and purchases, which would otherwise carry into later tests.
 */
package com.velderia.interceptor.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.b;
import com.velderia.interceptor.license.LicenseStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The licence check through BillingHelper and the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingLicenseCheckTest {

	@After
	public void tearDown() {
		b.reset();
	}

	@Test
	public void checkWithStandInEndsNotLicensed() {
		final List<String> heard = new ArrayList<>();
		final LicenseManager manager = new LicenseManager(RuntimeEnvironment.getApplication(), new LicenseChecker.LicenseCallback() {
			@Override
			public void onLicensed(boolean autoRenewing) {
				heard.add("licensed");
			}

			@Override
			public void bindProxy() {
				heard.add("none");
			}

			@Override
			public void unbindProxy() {
				heard.add("error");
			}
		});
		// The status stays VERIFICATION_RETRY while b's connect callback waits on the main looper.
		// Idling the looper runs it, the purchase query finds nothing, and the status becomes
		// NOT_LICENSED after bindProxy.
		manager.startChecking();
		assertEquals(LicenseStatus.VERIFICATION_RETRY, manager.licenseStatus);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LicenseStatus.NOT_LICENSED, manager.licenseStatus);

		// a purchase whose signature does not verify counts as none
		b.addPurchase("subscription.monthly", true, "{\"productId\":\"subscription.monthly\"}", "c2lnbmF0dXJl");
		manager.startChecking();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LicenseStatus.NOT_LICENSED, manager.licenseStatus);
		assertEquals("[none, none]", heard.toString());

		// the checker's other results
		manager.unbindProxy();
		// Called directly on the manager, each result sets the status and is still passed to the
		// outer callback, which appends error and then licensed.
		assertEquals(LicenseStatus.VERIFICATION_ERROR, manager.licenseStatus);
		manager.onLicensed(true);
		assertEquals(LicenseStatus.LICENSED, manager.licenseStatus);
		assertTrue(manager.licensed);
		assertEquals("[none, none, error, licensed]", heard.toString());
	}

	@Test
	public void throttleForwardsOneCheckPerInterval() throws InterruptedException {
		// A forwarded check adds 1 and a cancel adds 100, so one number tells the two apart.
		final int[] checks = {0};
		final ThrottledLicenseChecker throttled = new ThrottledLicenseChecker(new LicenseChecker() {
			@Override
			public void checkLicense() {
				checks[0]++;
			}

			@Override
			public void cancel() {
				checks[0] += 100;
			}
		}, 400L);
		// With a 400 ms interval, the check at 0 ms passes and the one at about 200 ms is dropped.
		// The check at about 450 ms passes, and cancel is forwarded at once, which gives 102.
		throttled.checkLicense();
		Thread.sleep(200);
		throttled.checkLicense();
		assertEquals(1, checks[0]);
		Thread.sleep(250);
		throttled.checkLicense();
		assertEquals(2, checks[0]);
		throttled.cancel();
		assertEquals(102, checks[0]);
	}
}
