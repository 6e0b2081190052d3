/*
 * Shows uninstall instructions with two buttons that open the system Wi-Fi and APN settings
 * through startActivitySafely. onCreate binds both buttons to this activity as click listener, and
 * onClick matches the tapped view ID, ignoring any other. The toolbar home button finishes the
 * screen.
 */
package com.velderia.interceptor.instruction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.velderia.b.a.activity.IntentLauncher;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.settings.SettingsIntents;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.interceptor.R;

public final class UninstallingInstructionsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Builds the intent other screens use to open this one.
     */
    public static Intent newIntent(Context context) {
        return IntentFactory.createIntent(context, UninstallingInstructionsActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_wifi_settings:
                IntentLauncher.startActivitySafely(this, SettingsIntents.wifiSettingsIntent());
                break;
            case R.id.open_apn_settings:
                IntentLauncher.startActivitySafely(this, SettingsIntents.apnSettingsIntent());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstalling_instructions);
        ToolbarUtils.enableHomeUp(this);

        ViewUtils.bindClick(this, R.id.open_wifi_settings);
        ViewUtils.bindClick(this, R.id.open_apn_settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity instead of navigating to a parent; other items go to the
        // superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
