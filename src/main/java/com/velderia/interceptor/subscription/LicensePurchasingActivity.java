/*
 * Runs the subscription purchase screen as a chain of callbacks. onCreate shows the wait screen
 * and creates a BillingHelper. A successful setup leads to a purchase query, which sets the status
 * text and the purchase button and then asks for SKU details. When the SKU details arrive, the
 * title, price and description are filled in and the main screen is shown. A completed purchase
 * refreshes the chain, and any nonzero code is logged and ends it.
 */
package com.velderia.interceptor.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.j;
import com.velderia.util.android.log.LogTag;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.interceptor.R;
import com.velderia.interceptor.handler.ProxyActivity;

import java.util.List;

public final class LicensePurchasingActivity extends ProxyActivity implements View.OnClickListener, j,
        BillingHelper.SubscriptionListener {
    private static final LogTag logger = LogTag.forClass(LicensePurchasingActivity.class);

    private BillingHelper billingHelper;
    private com.android.billingclient.api.h skuDetails;
    private View mainScreen;
    private View waitScreen;
    private TextView titleText;
    private TextView priceText;
    private TextView descriptionText;
    private Button purchaseButton;
    private TextView statusText;

    private static String stripParenthetical(String text) {
        // Returns the text before the first "(", so "Monthly (App)" becomes "Monthly "; text
        // without "(" is returned whole.
        return org.apache.commons.lang3.StringUtils.substringBefore(text, "(");
    }

    private void logError(int responseCode) {
        Log.e("_", "failed: " + responseCode);
    }

    private void refreshPurchases() {
        if (billingHelper == null) {
            return;
        }

        // The button stays disabled until onPurchasesQueried decides whether it should be enabled.
        purchaseButton.setEnabled(false);
        billingHelper.queryPurchases("subs");
    }

    private void launchPurchase() {
        // skuDetails stays null until the SKU query succeeds, so a tap before then does nothing.
        if (billingHelper == null || skuDetails == null) {
            return;
        }

        billingHelper.launchPurchaseFlow(this, skuDetails);
    }

    @Override
    public void a(int responseCode, List<com.android.billingclient.api.h> details) {
        if (responseCode != 0) {
            logError(responseCode);
            return;
        }

        // When no "subscription.monthly" entry is found, the wait screen stays visible and the
        // main screen stays hidden.
        skuDetails = SkuDetailsFinder.findSkuDetails(details, "subscription.monthly");
        if (skuDetails != null) {
            titleText.setText(stripParenthetical(skuDetails.d()));
            priceText.setText(getString(R.string.monthly_charge, skuDetails.c()));
            descriptionText.setText(skuDetails.e());

            mainScreen.setVisibility(View.VISIBLE);
            waitScreen.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetupFinished(int responseCode) {
        if (responseCode != 0) {
            logError(responseCode);
            return;
        }

        refreshPurchases();
    }

    @Override
    public void onPurchasesQueried(int responseCode, List<com.android.billingclient.api.f> purchases) {
        if (responseCode != 0) {
            logError(responseCode);
            return;
        }

        final com.android.billingclient.api.f purchase = PurchaseFinder.findPurchase(purchases, "subscription.monthly");
        final boolean enableButton;
        final String statusMessage;
        // No purchase gives an empty status and an enabled button; a purchase whose c() is true
        // shows the "on" indicator and disables the button; c() false shows "off" and enables it.
        if (purchase == null) {
            statusMessage = "";
            enableButton = true;
        } else {
            if (purchase.c()) {
                statusMessage = getString(R.string.indicator_auto_renewing_on);
                enableButton = false;
            } else {
                statusMessage = getString(R.string.indicator_auto_renewing_off);
                enableButton = true;
            }
        }

        statusText.setText(statusMessage);
        purchaseButton.setEnabled(enableButton);
        if (billingHelper != null) {
            billingHelper.querySkuDetails("subs", SubscriptionSkus.subscriptionSkus, this);
        }
    }

    @Override
    public void onPurchaseUpdated(int responseCode, List<com.android.billingclient.api.f> purchases) {
        if (responseCode != 0) {
            logError(responseCode);
            return;
        }

        // setLicensed(false) is called only while the proxy service is connected and its proxy is
        // running.
        if (proxyService != null && proxyService.isProxyRunning()) {
            proxyService.setLicensed(false);
        }

        refreshPurchases();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_subscription_button:
                launchPurchase();
                return;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_purchasing);
        ToolbarUtils.enableHomeUp(this);

        billingHelper = new BillingHelper(this, this);
        skuDetails = null;

        mainScreen = findViewById(R.id.screen_main);
        waitScreen = findViewById(R.id.screen_wait);
        titleText = (TextView) findViewById(R.id.subscription_title);
        priceText = (TextView) findViewById(R.id.subscription_price);
        descriptionText = (TextView) findViewById(R.id.subscription_description);
        purchaseButton = (Button) findViewById(R.id.purchase_subscription_button);
        statusText = (TextView) findViewById(R.id.subscription_status);

        mainScreen.setVisibility(View.GONE);
        waitScreen.setVisibility(View.VISIBLE);
        statusText.setText("");
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Disconnects before super.onDestroy.
        if (billingHelper != null) {
            billingHelper.disconnect();
        }

        super.onDestroy();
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
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the connection result usually has not arrived yet, so the first
        // refresh comes from onSetupFinished; later resumes refresh directly.
        if (billingHelper != null && billingHelper.getLastResponseCode() == 0) {
            refreshPurchases();
        }
    }
}
