/*
 * Adds the row's text2 view beside the cached text1 view; super runs first, so both lookups happen
 * once per new row.
 */
package com.velderia.b.a.adapter;

import android.view.View;
import android.widget.TextView;

import com.velderia.util.android.view.ViewUtils;

public final class TwoLineViewHolder extends SimpleViewHolder {

    public final TextView secondLine;

    public TwoLineViewHolder(View view) {
        super(view);
        secondLine = ViewUtils.findChildView(view, android.R.id.text2);
    }

}
