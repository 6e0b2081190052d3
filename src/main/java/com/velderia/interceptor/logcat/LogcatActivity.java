/*
 * Displays a dump of the device log and lets the user clear it from the options menu. onCreate
 * reads the log once through LogcatHelper into the text view. The clear item clears and then reads
 * again, so the view shows what remains. Both reads run on the UI thread and wait for the logcat
 * process output.
 */
package com.velderia.interceptor.logcat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.interceptor.R;

public final class LogcatActivity extends AppCompatActivity {
    public static Intent newIntent(Context context) {
        return IntentFactory.createIntent(context, LogcatActivity.class);
    }

    private TextView logView;

    private void clearLog() {
        LogcatHelper.clearLog();
    }

    private void refreshLog() {
        // readLog returns null when logcat fails to start or its output can't be read; the text
        // view receives that value as is.
        logView.setText(LogcatHelper.readLog());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);
        ToolbarUtils.enableHomeUp(this);

        logView = ViewUtils.findView(this, R.id.log_messages);

        refreshLog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.logcat, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;

        // Clear is followed by a refresh; without it the view would keep showing the old messages.
        switch (menuItem.getItemId()) {
            case R.id.clear_log_messages:
                clearLog();
                refreshLog();
                handled = true;
                break;
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }
}
