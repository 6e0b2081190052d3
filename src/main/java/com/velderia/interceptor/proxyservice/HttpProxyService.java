/*
 * Runs the proxy server inside a foreground service on its own thread and switches its mode by
 * license check results. onCreate builds a license outcome, a wrapped billing checker and the
 * ProxyServer. onStartCommand posts the foreground notification and starts one worker thread that
 * blocks in core.start and stops the service when that returns. Each accepted connection requests
 * a check, and the checker's callbacks call setLicensed, which flips core's running flag, toasts,
 * reposts the notification and broadcasts a mode change. Bound clients reach this instance through
 * fromBinder; its public methods do nothing or return empty while core is null.
 */
package com.velderia.interceptor.proxyservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.velderia.util.android.log.LogTag;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.service.SystemServices;
import com.velderia.interceptor.AcceptListener;
import com.velderia.interceptor.ProxyConfig;
import com.velderia.interceptor.ProxyServer;
import com.velderia.interceptor.R;
import com.velderia.interceptor.license.CheckOutcome;
import com.velderia.interceptor.license.LicenseResult;
import com.velderia.interceptor.license.LicenseStatus;
import com.velderia.interceptor.license.PreferenceStore;
import com.velderia.interceptor.license.ResultCache;
import com.velderia.interceptor.license.TrialState;
import com.velderia.interceptor.servicecontroller.ServiceControllerActivity;
import com.velderia.interceptor.subscription.BillingLicenseChecker;
import com.velderia.interceptor.subscription.LicenseChecker;
import com.velderia.interceptor.subscription.ThrottledLicenseChecker;
import com.velderia.interceptor.transaction.TransactionInfo;

import java.util.Collections;
import java.util.List;

public final class HttpProxyService extends Service {
    private static final LogTag LOG = LogTag.forClass(HttpProxyService.class);

    public static Intent newIntent(Context context) {
        return IntentFactory.createIntent(context, HttpProxyService.class);
    }

    private ProxyServer core = null;
    /**
     * Latest start ID from onStartCommand. stopSelf(startId) stops the service only if no newer
     * start command has arrived since.
     */
    private int startId = -1;
    /**
     * Non-null while a worker exists, so repeated start commands don't spawn a second server
     * thread. It is cleared only in onDestroy.
     */
    private Thread serviceThread = null;

    private CheckOutcome licenseInfo = null;
    private ProxyModeBroadcaster modeBroadcaster = null;

    private LicenseChecker licenseChecker = null;

    /**
     * Volatile because the worker thread sets it while setLicensed, possibly on another thread,
     * reads it; once true, setLicensed ignores all changes.
     */
    private volatile boolean stopping = false;

    /**
     * Each accepted connection requests a license check. After onDestroy nulls the checker,
     * accepts trigger nothing.
     */
    private final AcceptListener proxyListener = new AcceptListener() {
        @Override
        public void onAccepted() {
            if (licenseChecker != null) {
                licenseChecker.checkLicense();
            }
        }
    };

    private final IBinder binder = new LocalBinder();

    private final class LocalBinder extends Binder {
        public HttpProxyService getService() {
            return HttpProxyService.this;
        }
    }

    /**
     * Casts directly, so it works only on the binder returned by onBind in this process; any other
     * IBinder throws ClassCastException.
     */
    public static HttpProxyService fromBinder(IBinder binder) {
        return ((LocalBinder) binder).getService();
    }

    private void showToast(final int textResource) {
        showToast(textResource, Toast.LENGTH_SHORT);
    }

    private void showToast(final int textResource, int duration) {
        showToast(getString(textResource), duration);
    }

    /**
     * Always builds a LICENSED result with the flag true, using the passed text as its reason;
     * onCreate passes the not-licensed toast text.
     */
    private LicenseResult createLicenseResult(String licenseError) {
        return (new LicenseResult.Builder()).setContext(this)
                .setStatus(LicenseStatus.LICENSED, true)
                .setReason(licenseError)
                .build();
    }

    private void postNotification(int notificationId, Notification notification) {
        NotificationManagerCompat.from(this).notify(notificationId, notification);
    }

    /**
     * May be called from the worker thread, so the toast is posted to the main looper. Any
     * RuntimeException or Error from showing it is swallowed so a toast failure doesn't propagate.
     */
    private void showToast(final String text, final int duration) {
        final Handler handlerMain = new Handler(Looper.getMainLooper());
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(HttpProxyService.this, text, duration).show();
                } catch (RuntimeException e) {
					/* ignored */
                } catch (Error e) {
					/* ignored */
                }
            }
        });
    }

    /**
     * Builds the single status notification. The same ID 1 is used by startForeground and
     * updateNotification, so each update replaces the foreground notification.
     */
    private Notification buildNotification(boolean licensed) {
        final Intent intent = Intent.makeMainActivity(IntentFactory.getComponentName(this, ServiceControllerActivity.class));
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes it on each
        // build.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String notificationTitle = getString(R.string.app_name) + " v1.2.3";
        /* A true argument means the proxy runs in bypass mode. */
        final int bodyResource = licensed ? R.string.notification_service_bypass : R.string.notification_service_running;
        final String body = getString(bodyResource);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = SystemServices.getNotificationManager(this);
            final String channelId = "httpProxyService";
            // Creating a channel with an existing ID doesn't add a second one, so doing this on
            // every build is allowed. The channel uses low importance, is hidden on the lock
            // screen and shows no badge.
            final NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notification_channel_name_service), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        // This channel ID must match the one created above, or the notification isn't shown on
        // Android 8.0 and later.
        return new NotificationCompat.Builder(getApplicationContext(), "httpProxyService").setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setContentTitle(notificationTitle)
                .setContentText(body)
                .build();
    }

    private void updateNotification(boolean licensed) {
        postNotification(1, buildNotification(licensed));
    }

    /**
     * Cancels any earlier checker first so only one is active. The billing checker is wrapped with
     * a 60000 ms argument, one minute.
     */
    private void startLicenseChecks() {
        if (licenseChecker != null) {
            licenseChecker.cancel();
        }
        licenseChecker = new ThrottledLicenseChecker(
                new BillingLicenseChecker(this, new LicenseChecker.LicenseCallback() {
                    @Override
                    public void onLicensed(boolean inTrialPeriod) {
                        // onLicensed maps to setLicensed(false), and both bindProxy and
                        // unbindProxy map to setLicensed(true); the trial flag is ignored.
                        setLicensed(false);
                    }

                    @Override
                    public void bindProxy() {
                        setLicensed(true);
                    }

                    @Override
                    public void unbindProxy() {
                        setLicensed(true);
                    }
                }),
                60000L
        );
    }

    /**
     * Sets stopping after stopSelf so later license callbacks stop changing the mode while the
     * service winds down.
     */
    private void stopServiceNow() {
        stopSelf(startId);
        stopping = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        final SharedPreferences preferences = PreferenceStore.getPreferences(this);
        // The stored mode string, null when unset, goes into the ProxyConfig.
        final String mode = preferences.getString("mode", null);

        final LicenseResult start = createLicenseResult(getString(R.string.toast_not_licensed));
        final TrialState trialState = new TrialState(getString(R.string.toast_expiration_warning), getString(R.string.toast_expired));

        // The outcome's blocked flag seeds both the server's argument and the first notification;
        // its message decides the start toast.
        licenseInfo = new CheckOutcome(start, trialState);
        boolean licenseAllow = licenseInfo.blocked;

        modeBroadcaster = new ProxyModeBroadcaster(this);

        startLicenseChecks();
        // The first check is requested right away rather than waiting for a connection.
        licenseChecker.checkLicense();

        core = new ProxyServer(
                new ProxyConfig(getFilesDir(), false, mode),
                licenseAllow,
                new ResultCache(new ProxyAccessPolicy(getPackageManager())),
                proxyListener
        );
    }

    /**
     * Interrupts the worker, cancels the checker, then removes every notification this app posted.
     */
    @Override
    public void onDestroy() {
        if (serviceThread != null) {
            serviceThread.interrupt();
            serviceThread = null;
        }
        if (licenseChecker != null) {
            licenseChecker.cancel();
            licenseChecker = null;
        }
        NotificationManagerCompat.from(this).cancelAll();
    }

    @Override
    public int onStartCommand(Intent serviceIntent, int flags, int startId) {
        this.startId = startId;

        if (serviceThread == null) {
            stopping = false;

            // startForeground comes before the worker starts, meeting the requirement for services
            // started through startForegroundService.
            startForeground(1, buildNotification(licenseInfo.blocked));
            serviceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null message shows the plain started toast; otherwise the outcome's
                        // message is shown for the long duration.
                        if (licenseInfo.message == null) {
                            showToast(R.string.toast_service_started);
                        } else {
                            showToast(licenseInfo.message, Toast.LENGTH_LONG);
                        }

                        // Blocks for as long as the server runs.
                        core.start();
                    } catch (RuntimeException e) {
                        // A RuntimeException ends the thread quietly, but the finally block still
                        // runs, so the service stops and the stopped toast shows either way.
                        return;
                    } finally {
                        stopServiceNow();
                        showToast(R.string.toast_service_stopped);
                    }
                }
            });
            serviceThread.start();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    public void refreshHistory() {
        if (core != null) {
            core.refreshHistory();
        }
    }

    /**
     * Acts only when core exists, the requested value differs from core.isRunning() and the
     * service isn't stopping. E.g. setLicensed(true) while isRunning() is false sets it true,
     * shows the not-licensed toast long, reposts the notification for true and broadcasts. A
     * second identical call does nothing.
     */
    public void setLicensed(boolean licensed) {
        if (core != null && core.isRunning() != licensed && !stopping) {
            core.setRunning(licensed);

            if (licensed) {
                showToast(R.string.toast_not_licensed, Toast.LENGTH_LONG);
            } else {
                showToast(R.string.toast_has_been_licensed);
            }

            updateNotification(licensed);
            modeBroadcaster.sendModeChanged();
        }
    }

    /**
     * Returns an empty list until onCreate has built the server.
     */
    public List<TransactionInfo> getHistory() {
        return core == null ? Collections.<TransactionInfo>emptyList() : core.getHistory();
    }

    public void clearHistory() {
        if (core != null) {
            core.clearHistory();
        }
    }

    public void reloadDomainPermissions() {
        if (core != null) {
            core.reloadDomainPermissions();
        }
    }

    public boolean isProxyRunning() {
        return (core == null) ? false : core.isRunning();
    }
}
