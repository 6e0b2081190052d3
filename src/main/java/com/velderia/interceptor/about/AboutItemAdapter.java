/*
 * Adapts a fixed array of AboutItem rows to the platform two-line list layout. The untyped
 * newView, createViewHolder and bindView hooks cast and forward to typed overloads. Each row is
 * inflated from simple_list_item_2, wrapped in a TwoLineViewHolder, and given the title on its
 * first line and the subtitle on its second.
 */
package com.velderia.interceptor.about;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velderia.b.a.adapter.StableIdAdapter;
import com.velderia.b.a.adapter.TwoLineViewHolder;

import java.util.Arrays;

final class AboutItemAdapter extends StableIdAdapter {

	AboutItemAdapter(Context context, AboutItem... items) {
		super(context);
		setItems(Arrays.asList(items));
	}

	protected View newView(ViewGroup parent, AboutItem item) {
		return inflate(parent, android.R.layout.simple_list_item_2);
	}

	@Override
	protected View newView(ViewGroup parent, Object item) {
		return newView(parent, (AboutItem) item);
	}

	protected TwoLineViewHolder getHolder(View view) {
		return new TwoLineViewHolder(view);
	}

	protected void bindView(TwoLineViewHolder holder, AboutItem item) {
		holder.firstLine.setText(item.title);
		holder.secondLine.setText(item.subtitle);
	}

	@Override
	protected void bindView(Object holder, Object item) {
		// The casts hold because the constructor accepts only AboutItem rows.
		bindView((TwoLineViewHolder) holder, (AboutItem) item);
	}

	@Override
	protected Object createViewHolder(View view) {
		return getHolder(view);
	}

}
