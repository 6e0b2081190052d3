package com.velderia.interceptor.httploglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velderia.b.a.bundle.BundleUtils;
import com.velderia.b.a.service.IntentFactory;
import com.velderia.b.a.dialog.ToolbarUtils;
import com.velderia.util.android.view.ViewUtilsBase;
import com.velderia.interceptor.R;
import com.velderia.interceptor.handler.ProxyActivity;
import com.velderia.interceptor.httplogdetail.HttpLogDetailActivity;
import com.velderia.interceptor.proxyservice.HttpProxyService;

/**
 * Lists proxy transactions newest first; tapping a row opens the detail screen.
 */
public final class HttpLogListActivity extends ProxyActivity implements AdapterView.OnItemClickListener {

    public static Intent createIntent(Context context) {
        return IntentFactory.createIntent(context, HttpLogListActivity.class);
    }

    private HttpLogAdapter adapter;
    /**
     * Kept in the saved bundle; it defaults to true on first start, so the first connection
     * refreshes the history.
     */
    private boolean needsReloading;

    /**
     * Does nothing until the service is bound; a refresh clears the pending reload flag.
     */
    private void refreshHistory() {
        if (proxyService != null) {
            proxyService.refreshHistory();
            needsReloading = false;
        }
    }

    /**
     * Get a List of recent connections and copy 'em to the Adapter.
     */
    private void loadLogs() {
        if (proxyService == null) {
            return;
        }
        adapter.setLogsNewestFirst(proxyService.getHistory());
        // An empty list sets the flag again, so the next connection refreshes the history.
        needsReloading = adapter.isEmpty();
    }

    /**
     * Clears the history; callers then refresh the list from it.
     */
    private void clearLogs() {
        if (proxyService != null) {
            proxyService.clearHistory();
        }
    }

    /**
     * Reloads from the Proxy if needed, then refreshes the list.
     */
    @Override
    public void onProxyConnected() {
        // Runs once the service binds: refreshes only when flagged, then always copies the current
        // connections.
        if (needsReloading) {
            refreshHistory();
        }
        loadLogs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_log_list);
        ToolbarUtils.enableHomeUp(this);
        ToolbarUtils.setTitleResource(this, R.string.newest_first);

        ListView logListView = ViewUtilsBase.findView(this, android.R.id.list);
        logListView.setOnItemClickListener(this);
        adapter = new HttpLogAdapter(this);
        logListView.setAdapter(adapter);
        logListView.setEmptyView(findViewById(android.R.id.empty));

        needsReloading = BundleUtils.getBooleanOr(savedInstanceState, "needsReloading", true);
        // Flag 0 binds without creating the service, so onProxyConnected fires only once the
        // service is running.
        bindService(HttpProxyService.newIntent(this), this, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.http_log_list, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(HttpLogDetailActivity.createIntent(this, adapter.getItem(position)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Clear and reload both refresh the adapter right after acting on the proxy.
            case R.id.clear_http_logs:
                clearLogs();
                loadLogs();
                result = true;
                break;
            case R.id.reload_http_logs:
                refreshHistory();
                loadLogs();
                result = true;
                break;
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("needsReloading", needsReloading);
    }

}
