/*
 * List adapter that renders each TransactionInfo as one text line built from the formatter's
 * timestamp, app label, request summary and response, with a background colour chosen by outcome.
 * The owning screen feeds it through setLogsNewestFirst, which reverses the supplied order before
 * handing the items to the base adapter.
 */
package com.velderia.interceptor.httploglist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.velderia.b.a.adapter.ListBackedAdapter;
import com.velderia.b.a.adapter.SimpleViewHolder;
import com.velderia.collect.ArrayLists;
import com.velderia.interceptor.R;
import com.velderia.interceptor.transaction.TransactionFormatter;
import com.velderia.interceptor.transaction.TransactionInfo;

import java.util.List;

final class HttpLogAdapter extends ListBackedAdapter<SimpleViewHolder, TransactionInfo> {

    private final TransactionFormatter formatter;

    public HttpLogAdapter(Context context) {
        super(context);
        formatter = new TransactionFormatter(context);
    }

    @Override
    protected View newView(ViewGroup parent, TransactionInfo data) {
        return inflate(parent, R.layout.list_item_http_log);
    }

    @Override
    protected SimpleViewHolder createViewHolder(View view) {
        return new SimpleViewHolder(view);
    }

    @Override
    protected void bindView(SimpleViewHolder holder, TransactionInfo log) {
        StringBuilder sb = new StringBuilder();
        formatter.appendTimestamp(log, sb);
        formatter.appendAppLabel(log, sb);
        formatter.appendRequestSummary(log, sb);
        formatter.appendResponse(log, sb);

        int backgroundColorResId;
        // Same precedence as the detail screen: blocked wins over error, and error wins over
        // processed.
        if (log.isBlocked()) {
            backgroundColorResId = R.color.backgroundColorRequestBlocked;
        } else if (log.getError() != null) {
            backgroundColorResId = R.color.backgroundColorRequestError;
        } else {
            backgroundColorResId = R.color.backgroundColorRequestProcessed;
        }

        holder.firstLine.setText(sb.toString());
        holder.firstLine.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorResId));
    }

    /**
     * Shows the given logs in reverse order, newest first.
     */
    void setLogsNewestFirst(List<TransactionInfo> logs) {
        // Walks the source list backwards into a new list, so the caller's list keeps its order.
        // For logs [a, b, c] the adapter receives [c, b, a], and an empty list yields an empty
        // adapter.
        List<TransactionInfo> newestFirst = ArrayLists.newArrayList(logs.size());
        for (int index = logs.size() - 1; index >= 0; index--) {
            newestFirst.add(logs.get(index));
        }
        setItems(newestFirst);
    }
}
