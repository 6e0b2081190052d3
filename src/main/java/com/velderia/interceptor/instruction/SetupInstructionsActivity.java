/*
 * Shows a setup checklist and keeps its indicators in step with the proxy service and the license
 * checks. onCreate finds every view, sets the license widgets to the retry state and reads whether
 * the service runs. onResume starts license checking and re-tests the stored proxy host and port.
 * Every license callback ends in updateLicenseViews, and both proxy connect callbacks end in
 * refreshProxyState. Both refreshProxyState and onResume schedule a delayed test load in the ping
 * WebView.
 */
package com.velderia.interceptor.instruction;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.velderia.b.a.activity.IntentLauncher;
import com.velderia.b.a.activity.ServiceHelper;
import com.velderia.util.android.log.LogTag;
import com.velderia.common.android.net.ProxySettings;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.settings.SettingsIntents;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtils;
import com.velderia.util.android.webkit.WebViewNotifications;
import com.velderia.interceptor.R;
import com.velderia.interceptor.handler.ProxyActivity;
import com.velderia.interceptor.license.LicenseStatus;
import com.velderia.interceptor.subscription.LicenseChecker;
import com.velderia.interceptor.subscription.LicenseManager;
import com.velderia.interceptor.verification.LicenseListener;
import com.velderia.interceptor.verification.LicenseRefresher;

/**
 * Setup checklist screen: proxy host, proxy port, whether the proxy service runs, and license
 * state. proxyIntent and the proxy connect callbacks come from ProxyActivity.
 */
public final class SetupInstructionsActivity extends ProxyActivity implements View.OnClickListener, LicenseListener, LicenseChecker.LicenseCallback {
    private static final LogTag LOG = LogTag.forClass(SetupInstructionsActivity.class);

    /**
     * Resolved once in onCreate and may be null. The code treats null as unavailable: the data
     * usage button is disabled and onClick skips the tap.
     */
    private Intent dataUsageIntent;
    private LicenseRefresher licenseChecker;
    private LicenseManager licenseManager;
    private Handler handler;

    private Button startServiceButton;
    private View proxyHostOkView;
    private View proxyPortOkView;
    private View proxyServiceOkView;
    private View licensedStatusView;
    private View licenseFailedView;
    private WebView pingResponseView;
    private View checkLicenseButton;

    public static Intent newIntent(Context context) {
        return IntentFactory.createIntent(context, SetupInstructionsActivity.class);
    }

    /**
     * Maps a status onto three widgets in separate switches. LICENSED enables the check button and
     * shows the OK view. VERIFICATION_RETRY enables the button and hides both status views.
     * VERIFICATION_ERROR and NOT_LICENSED disable the button and show the failure view. Any other
     * status disables the button and hides both views. The three view fields must be set before
     * the first call.
     */
    private void updateLicenseViews(LicenseStatus status) {
        switch (status) {
            case LICENSED:
                checkLicenseButton.setEnabled(true);
                break;
            case VERIFICATION_RETRY:
                checkLicenseButton.setEnabled(true);
                break;
            default:
                checkLicenseButton.setEnabled(false);
                break;
        }
        switch (status) {
            case LICENSED:
                licensedStatusView.setVisibility(View.VISIBLE);
                break;
            default:
                licensedStatusView.setVisibility(View.GONE);
                break;
        }
        switch (status) {
            case VERIFICATION_ERROR:
            case NOT_LICENSED:
                licenseFailedView.setVisibility(View.VISIBLE);
                break;
            default:
                licenseFailedView.setVisibility(View.GONE);
                break;
        }
    }

    private void startProxyService() {
        // Disabled at once so repeated taps don't send more starts. refreshProxyState enables it
        // again when a connect callback finds the service not running.
        startServiceButton.setEnabled(false);
        startService(proxyIntent);
    }

    private void stopProxyService() {
        stopService(proxyIntent);
    }

    /**
     * Probes the service through proxyIntent and sets the start button and the service OK view to
     * opposite states, then schedules a new test load.
     */
    private void refreshProxyState() {
        if (ServiceHelper.isServiceRunning(this, proxyIntent)) {
            startServiceButton.setEnabled(false);
            proxyServiceOkView.setVisibility(View.VISIBLE);
        } else {
            startServiceButton.setEnabled(true);
            proxyServiceOkView.setVisibility(View.GONE);
        }
        pingProxy();
    }

    /**
     * Each call posts its own load 2000 ms later on the WebView's queue, so onResume followed by a
     * connect callback yields two loads. pingResponseView must already be found before the first
     * call.
     */
    private void pingProxy() {
        final WebView webView = pingResponseView;
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Whatever this request returns is what the ping view shows.
                webView.loadUrl("http://prox.y/test");
            }
        }, 2000);
    }

    /**
     * Tapping the check button only opens the purchase screen; it doesn't start a verification
     * itself.
     */
    private void checkLicense() {
        openLicensePurchase();
    }

    /**
     * Used in onCreate as the starting state: the check button is enabled and both status views
     * stay hidden until a callback reports.
     */
    private void requestLicenseRetry() {
        updateLicenseViews(LicenseStatus.VERIFICATION_RETRY);
    }

    private void openLicensePurchase() {
        startActivity(IntentFactory.createIntent(this, "com.velderia.interceptor.subscription.LicensePurchasingActivity"));
    }

    @Override
    public void onLicenseSuccess(final int responseCode) {
        // Posted to the main-looper handler so view changes run on the UI thread whatever thread
        // delivers the result. The isFinishing test drops results that arrive once the activity is
        // closing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                updateLicenseViews(LicenseStatus.LICENSED);
                // Once licensed, a running proxy service is stopped.
                if (ServiceHelper.isServiceRunning(SetupInstructionsActivity.this, proxyIntent)) {
                    stopProxyService();
                }
            }
        });
    }

    /**
     * Calls updateLicenseViews on whichever thread invokes it, without posting to handler.
     */
    @Override
    public void onLicensed(boolean inTrialPeriod) {
        updateLicenseViews(LicenseStatus.LICENSED);
    }

    /**
     * Error codes split two ways. The retry code leaves the check button usable with no status
     * shown; any other code, e.g. 561, shows the failure view as NOT_LICENSED.
     */
    @Override
    public void onLicenseError(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                /* 291 is the retry response code. */
                if (errorCode == 291) {
                    updateLicenseViews(LicenseStatus.VERIFICATION_RETRY);
                } else {
                    updateLicenseViews(LicenseStatus.NOT_LICENSED);
                }
            }
        });
    }

    /**
     * Any verification error, whatever its code, shows the failure view and disables the check
     * button.
     */
    @Override
    public void onVerificationError(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                updateLicenseViews(LicenseStatus.VERIFICATION_ERROR);
            }
        });
    }

    /**
     * Connect and disconnect both re-read the real service state rather than trusting the event.
     */
    @Override
    public void onProxyConnected() {
        refreshProxyState();
    }

    @Override
    public void onProxyDisconnected() {
        refreshProxyState();
    }

    /**
     * bindProxy resets the license widgets to the retry state and unbindProxy to the error state;
     * neither touches the service.
     */
    @Override
    public void bindProxy() {
        updateLicenseViews(LicenseStatus.VERIFICATION_RETRY);
    }

    @Override
    public void unbindProxy() {
        updateLicenseViews(LicenseStatus.VERIFICATION_ERROR);
    }

    /**
     * Dispatches on view ID; taps from unlisted IDs do nothing. Settings screens open through
     * startActivitySafely.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_service:
                startProxyService();
                break;
            case R.id.check_license:
                checkLicense();
                break;
            case R.id.open_wifi_settings:
                IntentLauncher.startActivitySafely(this, SettingsIntents.wifiSettingsIntent());
                break;
            case R.id.open_apn_settings:
                IntentLauncher.startActivitySafely(this, SettingsIntents.apnSettingsIntent());
                break;
            case R.id.open_data_usage:
                // Guards against a null intent even though the button is disabled in that case.
                if (dataUsageIntent != null) {
                    IntentLauncher.startActivitySafely(this, dataUsageIntent);
                }
                break;
        }
    }

    /**
     * Order matters here. updateLicenseViews and refreshProxyState read view fields, so each group
     * of findView calls comes before the call that uses it. Click listeners are bound last, after
     * every field is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_instructions);
        ToolbarUtils.enableHomeUp(this);

        handler = new Handler(Looper.getMainLooper());

        licenseChecker = null;
        licenseManager = new LicenseManager(this, this);

        checkLicenseButton = ViewUtils.findView(this, R.id.check_license);

        licensedStatusView = ViewUtils.findView(this, R.id.licensing_status_ok);
        licenseFailedView = ViewUtils.findView(this, R.id.license_check_failed);
        requestLicenseRetry();

        startServiceButton = ViewUtils.findView(this, R.id.start_service);
        proxyServiceOkView = ViewUtils.findView(this, R.id.proxy_service_ok);

        proxyHostOkView = ViewUtils.findView(this, R.id.proxy_host_ok);
        proxyPortOkView = ViewUtils.findView(this, R.id.proxy_port_ok);

        pingResponseView = ViewUtils.findView(this, R.id.ping_response);
        // Platform WebView notifications are enabled only on API 16 and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            WebViewNotifications.enablePlatformNotifications();
        }

        dataUsageIntent = SettingsIntents.resolveDataUsageIntent(getPackageManager());
        ViewUtils.setEnabled(this, R.id.open_data_usage, dataUsageIntent != null);

        refreshProxyState();

        ViewUtils.bindClick(this, R.id.check_license);

        ViewUtils.bindClick(this, R.id.start_service);
        ViewUtils.bindClick(this, R.id.open_wifi_settings);
        ViewUtils.bindClick(this, R.id.open_apn_settings);
        ViewUtils.bindClick(this, R.id.open_data_usage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // licenseManager.startChecking runs on every resume, but stop is called only here.
        licenseManager.stop();

        if (licenseChecker != null) {
            licenseChecker.cancel();
            licenseChecker = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Runs on every return to the screen, so host, port and test load reflect settings changed
     * elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        licenseManager.startChecking();

        final String hostname = ProxySettings.getHost(this);
        proxyHostOkView.setVisibility("localhost".equalsIgnoreCase(hostname) || "127.0.0.1".equals(hostname) ? View.VISIBLE : View.GONE);

        /* The proxy is expected on port 8118. */
        final int port = ProxySettings.getPort(this);
        // Any other port, e.g. 8080, hides the OK view.
        proxyPortOkView.setVisibility(8118 == port ? View.VISIBLE : View.GONE);

        pingProxy();
    }
}
