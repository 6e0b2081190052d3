/*
 * Opens LicensePurchasingActivity against the billing client b. With an empty catalogue the wait
 * view stays up; with a monthly product added, the main view shows its title, price and
 * description. b ends every purchase flow with USER_CANCELED, so pressing purchase leaves the
 * service in bypass. tearDown stops the host and empties b's static lists.
 */
package com.velderia.interceptor.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.b;
import com.velderia.interceptor.AppHost;
import com.velderia.interceptor.R;
import com.velderia.interceptor.proxyservice.HttpProxyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

	private final AppHost host = new AppHost().declareServices(HttpProxyService.class);

	@After
	public void tearDown() {
		host.shutdown();
		b.reset();
	}

	@Test
	public void emptyCatalogueKeepsTheWaitView() {
		final LicensePurchasingActivity purchase = Robolectric.buildActivity(LicensePurchasingActivity.class).setup().get();
		host.run(200);
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.screen_wait).getVisibility());
		assertEquals(View.GONE, purchase.findViewById(R.id.screen_main).getVisibility());
	}

	@Test
	public void offeredSubscriptionShowsAndPurchaseLeavesBypass() {
		// The product is added before the screen queries, because b filters its catalogue at the
		// moment of the query.
		b.addProduct("subscription.monthly", "Monthly (Interceptor)", "$1.99", "Filtering for a month");
		RuntimeEnvironment.getApplication().startService(HttpProxyService.newIntent(RuntimeEnvironment.getApplication()));
		final LicensePurchasingActivity purchase = Robolectric.buildActivity(LicensePurchasingActivity.class).setup().get();
		host.run(500);
		assertEquals(View.GONE, purchase.findViewById(R.id.screen_wait).getVisibility());
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.screen_main).getVisibility());
		// The shown title drops the parenthesized part, so "Monthly (Interceptor)" appears as
		// "Monthly"; the price appears with "per month" appended.
		assertEquals("Monthly", text(purchase, R.id.subscription_title).trim());
		assertEquals("$1.99 per month", text(purchase, R.id.subscription_price));
		assertEquals("Filtering for a month", text(purchase, R.id.subscription_description));
		assertTrue(purchase.findViewById(R.id.purchase_subscription_button).isEnabled());

		assertTrue(host.service(HttpProxyService.class).isProxyRunning());
		// b answers the flow with USER_CANCELED and no purchases, so isProxyRunning stays true and
		// the screen stays open.
		purchase.findViewById(R.id.purchase_subscription_button).performClick();
		host.run(300);
		assertTrue(host.service(HttpProxyService.class).isProxyRunning());
		assertFalse(purchase.isFinishing());
	}

	private static String text(LicensePurchasingActivity purchase, int id) {
		return ((TextView) purchase.findViewById(id)).getText().toString();
	}
}
