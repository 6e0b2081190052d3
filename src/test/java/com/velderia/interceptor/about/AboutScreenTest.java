/*
 * Builds the about screen once per test and checks its three list rows, the licence dialog opened
 * by the third row and a hidden toggle on the first row. Row 0 taps are counted. The eleventh tap
 * stores "B" under the "mode" preference and shows a toast, the twelfth removes it, and after a
 * click on another row a single tap on row 0 leaves it unset.
 */
package com.velderia.interceptor.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.interceptor.license.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

	/**
	 * Each test gets a fresh activity. The field initialisers run once per test instance, so taps
	 * counted in one test never carry into another.
	 */
	private final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	private final ListView list = about.findViewById(android.R.id.list);

	@Test
	public void showsThreeRowsAndLicencesRowOpensTheDialog() {
		// The shadow list view creates no child views until it is populated, so without this call
		// getChildCount would be 0 and row() would find no child.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("Interceptor\nCopyright (c) Velderia", row(0));
		assertEquals("Version\n1.2.3", row(1));
		assertEquals("Licenses\nOpen source licenses of the libraries this app uses", row(2));

		shadowOf(list).performItemClick(2);
		// The dialog fragment is committed through the main looper, so the fragment list stays
		// empty until the looper is idled.
		ShadowLooper.idleMainLooper();
		final DialogFragment shown = (DialogFragment) about.getSupportFragmentManager().getFragments().get(0);
		final AlertDialog dialog = (AlertDialog) shown.getDialog();
		assertEquals("Licenses", shadowOf(dialog).getTitle().toString());
		assertEquals("file:///android_asset/licenses.html", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
	}

	@Test
	public void elevenTapsOnTheFirstRowToggleModeB() {
		// Ten taps leave the preference unset. The eleventh flips it, and the twelfth flips it
		// back.
		tapFirstRow(10);
		assertNull(mode());
		tapFirstRow(1);
		assertEquals("B", mode());
		assertEquals("mode: B", ShadowToast.getTextOfLatestToast());
		tapFirstRow(1);
		assertNull(mode());

		// A click on row 1 between taps means the next single tap on row 0 changes nothing.
		shadowOf(list).performItemClick(1);
		tapFirstRow(1);
		assertNull(mode());
	}

	private void tapFirstRow(int times) {
		for (int i = 0; i < times; i++) {
			shadowOf(list).performItemClick(0);
		}
	}

	private String mode() {
		// The null default makes "never set" and "removed" read the same.
		return PreferenceStore.getPreferences(about).getString("mode", null);
	}

	/**
	 * Joins the row's two text views with a newline, so one assertion checks title and subtitle
	 * together, e.g. "Version\n1.2.3".
	 */
	private String row(int position) {
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText() + "\n"
				+ ((TextView) list.getChildAt(position).findViewById(android.R.id.text2)).getText();
	}
}
