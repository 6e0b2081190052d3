/*
 * Caches the row's text1 view, found once per new row, so rebinding a reused row skips the lookup.
 */
package com.velderia.b.a.adapter;

import android.view.View;
import android.widget.TextView;

import com.velderia.util.android.view.ViewUtils;

public class SimpleViewHolder {

    public final TextView firstLine;

    public SimpleViewHolder(View view) {
        firstLine = ViewUtils.findChildView(view, android.R.id.text1);
    }

}
