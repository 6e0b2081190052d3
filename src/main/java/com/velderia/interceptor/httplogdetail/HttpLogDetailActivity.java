/*
 * Screen that shows one recorded transaction. createIntent packs a TransactionInfo into the intent
 * as a Serializable extra under "httpLog", and onCreate reads it back. onCreate then renders its
 * timestamp, client app, target and request and response text through a TransactionFormatter, and
 * tints the panel around the response headers by outcome. A null target name disables the
 * domain-permission button and shows "(Unknown)" in place of the formatted target. Clicking the
 * button opens the permission editor for that target, and the toolbar home item finishes the
 * screen.
 */
package com.velderia.interceptor.httplogdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.velderia.util.android.widget.ImageViews;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.TextViews;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.interceptor.R;
import com.velderia.interceptor.domainpermissioneditor.DomainPermissionEditorActivity;
import com.velderia.interceptor.transaction.TransactionFormatter;
import com.velderia.interceptor.transaction.TransactionInfo;
import com.velderia.interceptor.transaction.TransactionUtils;

import java.io.Serializable;

public final class HttpLogDetailActivity extends AppCompatActivity implements View.OnClickListener {

    public static Intent createIntent(Context context, TransactionInfo httpLog) {
        // The cast throws ClassCastException at runtime if the given TransactionInfo does not
        // implement Serializable.
        return IntentFactory.createIntent(context, HttpLogDetailActivity.class)
                .putExtra("httpLog", (Serializable) httpLog);
    }

    private TransactionInfo httpLog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_log_detail);
        ToolbarUtils.enableHomeUp(this);

        // Reads the same "httpLog" key that createIntent wrote; the field must be set here before
        // the formatter calls below and before onClick uses it.
        httpLog = IntentFactory.getSerializableExtra(getIntent(), "httpLog");

        TransactionFormatter formatter = new TransactionFormatter(this);

        ToolbarUtils.setTitleText(this, formatter.formatTimestamp(httpLog));
        TextViews.setText(this, R.id.client_app_name, formatter.resolveAppLabel(httpLog));
        ImageViews.setImage(this, R.id.client_app_icon, formatter.getAppIcon(httpLog));
        TextViews.setText(this, R.id.host_name, formatter.formatTarget(httpLog));
        TextViews.setText(this, R.id.request_headers, formatter.formatRequest(httpLog));
        TextViews.setText(this, R.id.response_headers, formatter.formatResponse(httpLog));
        ViewUtils.bindClick(this, R.id.edit_domain_permission);

        // Runs after the target text was set, so "(Unknown)" overwrites it; the button is disabled
        // so the editor is not opened with a null target.
        if (TransactionUtils.getTargetName(httpLog) == null) {
            ViewUtils.setEnabled(this, R.id.edit_domain_permission, false);
            TextViews.setText(this, R.id.host_name, "(Unknown)");
        }

        View backgroundView = ViewUtils.getParentView(findViewById(R.id.response_headers));
        if (backgroundView != null) {
            int backgroundColorResId;
            // Blocked takes precedence over an error, so a blocked transaction that also has an
            // error is coloured as blocked.
            if (httpLog.isBlocked()) {
                backgroundColorResId = R.color.backgroundColorRequestBlocked;
            } else if (httpLog.getError() != null) {
                backgroundColorResId = R.color.backgroundColorRequestError;
            } else {
                backgroundColorResId = R.color.backgroundColorRequestProcessed;
            }
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, backgroundColorResId));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_domain_permission:
                startActivity(DomainPermissionEditorActivity.createIntent(this, TransactionUtils.getTargetName(httpLog)));
                break;
        }
    }

}
