/*
 * Drives the main screen: it shows whether the interceptor service is running, enables the
 * matching buttons, opens the other screens from buttons and the menu, and shows the license state
 * in the toolbar subtitle. It creates a LicenseManager with itself as the callback. onResume
 * starts a check, and each license callback redraws the subtitle from the manager's public
 * licenseStatus and licensed fields. Service state comes from ServiceHelper and the inherited
 * proxyService, and every proxy connect, disconnect or change reads it again. onDestroy stops the
 * manager so that late license results no longer reach this activity.
 */
package com.velderia.interceptor.servicecontroller;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velderia.b.a.activity.ServiceHelper;
import com.velderia.util.android.log.LogTag;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.interceptor.R;
import com.velderia.interceptor.about.AboutActivity;
import com.velderia.interceptor.handler.ProxyActivity;
import com.velderia.interceptor.domainpermissionlist.DomainPermissionListActivity;
import com.velderia.interceptor.httploglist.HttpLogListActivity;
import com.velderia.interceptor.license.CheckOutcome;
import com.velderia.interceptor.license.LicenseResult;
import com.velderia.interceptor.license.TrialState;
import com.velderia.interceptor.instruction.SetupInstructionsActivity;
import com.velderia.interceptor.instruction.UninstallingInstructionsActivity;
import com.velderia.interceptor.logcat.LogcatActivity;
import com.velderia.interceptor.subscription.LicenseChecker;
import com.velderia.interceptor.subscription.LicenseManager;

public final class ServiceControllerActivity extends ProxyActivity implements View.OnClickListener, LicenseChecker.LicenseCallback {
    private static final LogTag logger = LogTag.forClass(ServiceControllerActivity.class);

    private LicenseManager licenseManager;
    private TextView statusText;
    private Button startButton;
    private Button stopButton;
    private Button httpLogsButton;

    /**
     * Wraps the manager's current licenseStatus and licensed values, plus a reason, into a
     * LicenseResult. It is used both to build the subtitle and, with a null reason, to decide
     * whether Start may run.
     */
    private LicenseResult createDialog(String message) {
        final LicenseResult.Builder builder = new LicenseResult.Builder();
        builder.setContext(this);
        builder.setStatus(licenseManager.licenseStatus, licenseManager.licensed);
        builder.setReason(message);
        return builder.build();
    }

    private void updateSubtitle() {
        // The subtitle is the plain app subtitle when CheckOutcome has no message; otherwise the
        // message is appended, so subtitle "A" and message "B" give "A | B".
        final LicenseResult licenseResult = createDialog(getString(R.string.not_licensed));
        final TrialState trialState = new TrialState(getString(R.string.expiration_warning), getString(R.string.expired));
        final CheckOutcome checkOutcome = new CheckOutcome(licenseResult, trialState);
        ToolbarUtils.setTitleText(this, checkOutcome.message == null ? getString(R.string.app_subtitle)
                : String.format("%s | %s", getString(R.string.app_subtitle), checkOutcome.message));
    }

    private void startServiceIfLicensed() {
        // When the result built from the current license fields reports retryable, the setup
        // instructions open and the service is not started.
        if (createDialog(null).retryable) {
            startActivity(SetupInstructionsActivity.newIntent(this));
        } else {
            startInterceptorService();
        }
    }

    private void startInterceptorService() {
        // The button is disabled before the start request; refreshServiceState sets it again once
        // a proxy callback arrives.
        startButton.setEnabled(false);
        startService(proxyIntent);
    }

    private void stopInterceptorService() {
        stopButton.setEnabled(false);
        stopService(proxyIntent);
    }

    private void refreshServiceState() {
        final boolean serviceRunning = ServiceHelper.isServiceRunning(this, proxyIntent);
        if (serviceRunning) {
            // With the service running, a null proxyService or a proxy that is not running shows
            // service_state_running, and a running proxy shows service_state_bypass.
            final int stateRes = (proxyService == null || !proxyService.isProxyRunning()) ? R.string.service_state_running
                    : R.string.service_state_bypass;
            statusText.setText(stateRes);
            // When running, only Stop and HTTP logs are enabled; when stopped, only Start is
            // enabled, so the two start/stop buttons are never both enabled.
            startButton.setEnabled(false);
            stopButton.setEnabled(true);
            httpLogsButton.setEnabled(true);
        } else {
            statusText.setText(R.string.service_state_stopped);
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            httpLogsButton.setEnabled(false);
        }
    }

    @Override
    public void onLicensed(boolean licensed) {
        // License results can arrive after the activity has started finishing; in that case the UI
        // update is skipped.
        if (!isFinishing()) {
            updateSubtitle();
        }
    }

    @Override
    public void onProxyConnected() {
        refreshServiceState();
    }

    @Override
    public void onProxyDisconnected() {
        refreshServiceState();
    }

    @Override
    protected void onProxyChanged() {
        // Returns before calling super, so neither the base handling nor the state refresh runs on
        // a finishing activity.
        if (isFinishing()) {
            return;
        }

        super.onProxyChanged();
        refreshServiceState();
    }

    @Override
    public void bindProxy() {
        if (!isFinishing()) {
            updateSubtitle();
        }
    }

    @Override
    public void unbindProxy() {
        if (!isFinishing()) {
            updateSubtitle();
        }
    }

    @Override
    public void onClick(View view) {
        // Each id bound in onCreate has a case here; any other view id falls through to the
        // default and does nothing.
        switch (view.getId()) {
            case R.id.start_service:
                startServiceIfLicensed();
                return;

            case R.id.stop_service:
                stopInterceptorService();
                return;

            case R.id.show_instructions:
                startActivity(SetupInstructionsActivity.newIntent(this));
                return;

            case R.id.show_http_logs_button:
                startActivity(HttpLogListActivity.createIntent(this));
                return;

            case R.id.show_domain_permissions_button:
                startActivity(DomainPermissionListActivity.createIntent(this));
                return;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_controller);
        setTitle(getString(R.string.app_name));

        // Must be created here, because onResume, which always follows onCreate, calls
        // startChecking on it.
        licenseManager = new LicenseManager(this, this);

        statusText = ViewUtils.findView(this, R.id.service_state);
        startButton = ViewUtils.findView(this, R.id.start_service);
        stopButton = ViewUtils.findView(this, R.id.stop_service);
        httpLogsButton = ViewUtils.findView(this, R.id.show_http_logs_button);

        // Needs the four views found above; running it earlier would dereference null fields.
        refreshServiceState();

        ViewUtils.bindClick(this, R.id.start_service);
        ViewUtils.bindClick(this, R.id.stop_service);
        ViewUtils.bindClick(this, R.id.show_instructions);
        ViewUtils.bindClick(this, R.id.show_domain_permissions_button);
        ViewUtils.bindClick(this, R.id.show_http_logs_button);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.service_controller, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop clears the manager's callback and cancels its checker, so a result still in flight
        // is not delivered here.
        licenseManager.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Unknown menu ids go to the superclass, which decides the returned value.
        switch (item.getItemId()) {
            case R.id.action_logcat:
                startActivity(LogcatActivity.newIntent(this));
                result = true;
                break;

            case R.id.action_setup_instructions:
                startActivity(SetupInstructionsActivity.newIntent(this));
                result = true;
                break;

            case R.id.action_about:
                startActivity(AboutActivity.createIntent(this));
                result = true;
                break;

            case R.id.action_uninstalling_instructions:
                startActivity(UninstallingInstructionsActivity.newIntent(this));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a check on every resume and redraws the subtitle at once from the last known
        // fields; it is drawn again when the callback arrives.
        licenseManager.startChecking();
        updateSubtitle();
    }
}
