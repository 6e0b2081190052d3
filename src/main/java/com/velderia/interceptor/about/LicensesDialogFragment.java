/*
 * Shows the bundled licenses page in a dialog. show creates a fresh fragment and hands it to
 * FragmentUtils. onCreateDialog then builds an AlertDialog whose body is a WebView loading an HTML
 * file from the app assets, with an OK button that dismisses it.
 */
package com.velderia.interceptor.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.velderia.b.a.fragment.util.FragmentUtils;
import com.velderia.interceptor.R;

public final class LicensesDialogFragment extends DialogFragment {

	public static LicensesDialogFragment newInstance() {
		return new LicensesDialogFragment();
	}

	public static void show(FragmentManager fragmentManager) {
		FragmentUtils.showDialog(newInstance(), fragmentManager, null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		WebView viewer = new WebView(getActivity());
		viewer.loadUrl("file:///android_asset/licenses.html");
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_licenses)
				.setView(viewer)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
	}
}
