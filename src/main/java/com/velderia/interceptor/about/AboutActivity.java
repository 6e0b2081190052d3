/*
 * Shows an about screen listing three items: app name, version and licenses, with ids 1 to 3.
 * Tapping item 3 opens the licenses dialog. Repeated taps on item 1 are counted, and from the
 * eleventh consecutive tap they toggle a stored "mode" preference between "B" and absent. Tapping
 * any other item resets the count, and the toolbar home button closes the activity.
 */
package com.velderia.interceptor.about;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.interceptor.R;
import com.velderia.interceptor.license.PreferenceStore;

public final class AboutActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {

	public static Intent createIntent(Context context) {
		return IntentFactory.createIntent(context, AboutActivity.class);
	}

	/**
	 * Consecutive taps on the item with id 1. It is reset in onCreate and on any other item's tap,
	 * so tapping the version row between taps starts the count over.
	 */
	private int clickCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		ToolbarUtils.enableHomeUp(this);

		AboutItemAdapter adapter = new AboutItemAdapter(this
				, new AboutItem(1, getString(R.string.app_name), getString(R.string.copyright))
				, new AboutItem(2, getString(R.string.title_version), "1.2.3")
				, new AboutItem(3, getString(R.string.title_licenses), getString(R.string.about_notice))
		);

		clickCount = 0;

		ListView list = ViewUtils.findView(this, android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ids 1 and 3 are the ones given to the name and licenses items in onCreate. The count
		// keeps rising past 11, so every later tap toggles again.
		if (id == 1L) {
			++clickCount;
			if (clickCount >= 11) {
				// From the eleventh consecutive tap on, each tap toggles the "B" mode.
				SharedPreferences prefs = PreferenceStore.getPreferences(this);
				// Example: with nothing stored, "B" is written and the toast shows "mode: B". On
				// the next tap the stored "B" yields null, and the toast shows "mode: null".
				String newValue = prefs.getString("mode", null) == null ? "B" : null;
				PreferenceStore.putOrRemove(prefs, "mode", newValue);
				Toast.makeText(this, "mode: " + newValue, Toast.LENGTH_SHORT).show();
			}
		} else {
			clickCount = 0;
			if (id == 3L) {
				LicensesDialogFragment.show(getSupportFragmentManager());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
