/*
 * Exercises the domain permission screens against a real proxy service hosted by AppHost, with the
 * user's rules kept in the "domainPermissions" file in the app's files dir. The list test seeds
 * that file, checks how rows are grouped, sectioned and labelled, then adds a rule through the
 * editor and feeds the editor's result back to the list, which must show the new state. The other
 * tests cover the editor's toggling and revert logic, saving while the proxy runs, and pending
 * changes across recreation. The host is shut down after each test so the service does not outlive
 * it.
 */
package com.velderia.interceptor.domainpermissionlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;
import com.velderia.interceptor.AppHost;
import com.velderia.interceptor.R;
import com.velderia.interceptor.domainpermissioneditor.DomainPermissionEditorActivity;
import com.velderia.interceptor.license.DomainUtils;
import com.velderia.interceptor.proxyservice.HttpProxyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

	/**
	 * The host declares the proxy service so startService in a test actually creates it. host.run,
	 * step and service then drive and reach it.
	 */
	private final AppHost host = new AppHost().declareServices(HttpProxyService.class);
	/**
	 * The editor writes this file on save. The list test writes it directly to seed rules, one "A"
	 * or "D" letter and a domain per line.
	 */
	private final File userFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "domainPermissions");

	@After
	public void tearDown() {
		host.shutdown();
	}

	@Test
	public void listGroupsEntriesAndOpensEditorDialogAndReloadsAfterSave() throws IOException {
		Files.write(userFile.toPath(), "A,ads.doubleclick.net\nD,tracker.h6.test\n".getBytes(StandardCharsets.UTF_8));
		final DomainPermissionListActivity list = Robolectric.buildActivity(DomainPermissionListActivity.class).setup().get();
		final ListView rows = list.findViewById(android.R.id.list);
		final DomainPermissionListAdapter adapter = (DomainPermissionListAdapter) rows.getAdapter();
		assertTrue(rows.isFastScrollEnabled());
		final Set<String> groupsDone = new HashSet<>();
		String group = null;
		// Walks the rows in order. Once a registrable name has been left, it must not come back,
		// so rows for one name stay contiguous and each name opens one group.
		for (int i = 0; i < adapter.getCount(); i++) {
			final String name = DomainUtils.getRegistrableName(item(adapter, i).domain);
			if (!name.equals(group)) {
				// HashSet.add returns false for a name already seen, which fails with a "group …
				// split" message.
				assertTrue("group " + name + " split", groupsDone.add(group = name));
			}
			// The section for each row is the first three characters of its registrable name.
			// Math.min keeps a name shorter than three characters whole instead of throwing.
			assertEquals(name.substring(0, Math.min(3, name.length())), adapter.getSections()[i]);
		}
		assertEquals("allowed", secondLine(rows, position(adapter, "ads.doubleclick.net")));
		assertEquals("denied", secondLine(rows, position(adapter, "tracker.h6.test")));
		assertEquals("denied", secondLine(rows, position(adapter, "doubleclick.net")));

		// The add menu item only opens a dialog with instructions. Idling the looper commits the
		// dialog fragment so it can be read.
		assertTrue(AppHost.selectMenuItem(list, R.id.add_domain));
		ShadowLooper.idleMainLooper();
		final android.app.Dialog dialog = ((DialogFragment) list.getSupportFragmentManager().getFragments().get(0)).getDialog();
		assertEquals(list.getString(R.string.how_to_add_domain), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		// Clicking a row starts the editor for a result. The captured intent is replayed into a
		// real editor activity.
		shadowOf(rows).performItemClick(position(adapter, "doubleclick.net"));
		final Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		final DomainPermissionEditorActivity editor = Robolectric.buildActivity(DomainPermissionEditorActivity.class, edit).setup().get();
		// Toggling row 0 for doubleclick.net and saving finishes the editor. Passing its result
		// code back through receiveResult makes the list reload and show "allowed".
		toggle(editor, 0).performClick();
		assertTrue(AppHost.selectMenuItem(editor, R.id.save_changes));
		assertTrue(editor.isFinishing());
		shadowOf(list).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		assertEquals("allowed", secondLine(rows, position(adapter, "doubleclick.net")));
	}

	@Test
	public void editorTogglesRowsBelowAndReverts() {
		// x.ads.doubleclick.net yields three rows, the first labelled "*." plus the domain. Each
		// dot is followed by a zero-width space so the label can wrap at dots.
		final DomainPermissionEditorActivity editor = editor("x.ads.doubleclick.net").setup().get();
		final TableLayout table = editor.findViewById(R.id.table_layout);
		assertEquals(3, table.getChildCount());
		assertEquals("*.x.\u200Bads.\u200Bdoubleclick.\u200Bnet", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		// Before any change, rows 0 and 1 show "(denied)" and row 2 shows "denied". Revert reports
		// false because nothing is pending.
		assertRows(editor, "(denied)", "(denied)", "denied");
		assertFalse(AppHost.selectMenuItem(editor, R.id.revert_changes));

		// Clicking row 1 turns it to "allowed" and row 0 to "(allowed)", while row 2 stays
		// "denied". A further click on row 2 shows "(allowed)" there.
		toggle(editor, 1).performClick();
		assertRows(editor, "(allowed)", "allowed", "denied");
		assertTrue(toggle(editor, 1).isChecked());
		toggle(editor, 2).performClick();
		assertRows(editor, "(allowed)", "allowed", "(allowed)");

		// Revert restores the three original labels and the unchecked toggle. With nothing pending
		// afterwards, save reports false as well.
		assertTrue(AppHost.selectMenuItem(editor, R.id.revert_changes));
		assertRows(editor, "(denied)", "(denied)", "denied");
		assertFalse(toggle(editor, 1).isChecked());
		assertFalse(AppHost.selectMenuItem(editor, R.id.save_changes));
	}

	@Test
	public void saveWritesTheFileAndTheRunningProxyUsesItAtOnce() throws IOException {
		// Port 0 lets the system pick a free port. A response length of -1 sends the 200 with no
		// body.
		final HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		upstream.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		upstream.start();
		try {
			// Starts the proxy through its intent and lets the host run it. The first request must
			// pass with 200 so that the later 404 can only come from the saved rule.
			RuntimeEnvironment.getApplication().startService(HttpProxyService.newIntent(RuntimeEnvironment.getApplication()));
			host.run(500);
			host.service(HttpProxyService.class).setLicensed(false);
			final String request = "GET http://localhost:" + upstream.getAddress().getPort() + "/ HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n";
			assertTrue(AppHost.sendToProxy(request).startsWith("HTTP/1.1 200"));

			// Saving a single toggle on "localhost" writes exactly "D,localhost\n". The next
			// request through the same running proxy gets 404 without any restart.
			final DomainPermissionEditorActivity editor = editor("localhost").setup().get();
			host.step();
			toggle(editor, 0).performClick();
			assertTrue(AppHost.selectMenuItem(editor, R.id.save_changes));
			assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
			assertEquals("D,localhost\n", new String(Files.readAllBytes(userFile.toPath()), StandardCharsets.UTF_8));
			assertTrue(AppHost.sendToProxy(request).startsWith("HTTP/1.1 404"));
		} finally {
			upstream.stop(0);
		}
	}

	@Test
	public void rotationKeepsPendingChangesAndBackDiscardsThem() {
		final ActivityController<DomainPermissionEditorActivity> controller = editor("ads.doubleclick.net").setup();
		toggle(controller.get(), 0).performClick();
		// recreate tears the activity down and builds it again as a rotation would. The toggled
		// "allowed" must survive while still unsaved.
		controller.recreate();
		assertRows(controller.get(), "allowed", "denied");

		// Back with pending changes shows the "Changes discarded" toast and finishes. The rules
		// file is never created.
		controller.get().onBackPressed();
		assertEquals("Changes discarded", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		assertFalse(userFile.exists());

		// An editor started without a domain finishes at once with RESULT_CANCELED.
		final DomainPermissionEditorActivity none = Robolectric.buildActivity(DomainPermissionEditorActivity.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	/**
	 * Builds, but does not set up, an editor for the domain, so callers can keep the controller
	 * for recreate.
	 */
	private static ActivityController<DomainPermissionEditorActivity> editor(String domain) {
		return Robolectric.buildActivity(DomainPermissionEditorActivity.class,
				DomainPermissionEditorActivity.createIntent(RuntimeEnvironment.getApplication(), domain));
	}

	private static ToggleButton toggle(Activity editor, int row) {
		// Column 0 of each table row is the label and column 1 the toggle whose text is the state.
		return (ToggleButton) ((TableRow) ((TableLayout) editor.findViewById(R.id.table_layout)).getChildAt(row)).getChildAt(1);
	}

	/**
	 * Checks the row count first, so a missing or extra row fails before any label is compared.
	 */
	private static void assertRows(Activity editor, String... states) {
		final TableLayout table = editor.findViewById(R.id.table_layout);
		assertEquals(states.length, table.getChildCount());
		for (int i = 0; i < states.length; i++) {
			assertEquals(states[i], toggle(editor, i).getText().toString());
		}
	}

	private static DomainPermissionItem item(DomainPermissionListAdapter adapter, int position) {
		return (DomainPermissionItem) adapter.getItem(position);
	}

	/**
	 * Linear search by exact domain, returning -1 when absent. A -1 passed to secondLine or
	 * performItemClick fails the test there.
	 */
	private static int position(DomainPermissionListAdapter adapter, String domain) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (item(adapter, i).domain.equals(domain)) {
				return i;
			}
		}
		return -1;
	}

	private static String secondLine(ListView rows, int position) {
		// Passing a null convertView makes the adapter build a fresh row from its current data
		// rather than reuse a stale view.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(android.R.id.text2)).getText().toString();
	}

}
