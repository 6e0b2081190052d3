package com.velderia.b.a.adapter;

import android.content.Context;

import com.velderia.collect.ArrayLists;

import java.util.List;

/**
 * Abstract base class that simplifies adapters backed by {@link List}.
 */
public abstract class ListBackedAdapter<ViewHolder, T> extends ViewHolderAdapter<ViewHolder, T> {

    /**
     * Starts empty, so getCount is 0 until setItems is first called.
     */
    private List<? extends T> items = ArrayLists.newArrayList();

    protected ListBackedAdapter(Context context) {
        super(context);
    }

    /**
     * This method should be used to configure items within the adapter.
     */
    protected final void setItems(List<? extends T> items) {
        // The list is kept by reference and read on every getCount and getItem, so later changes
        // to it need another notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id here; StableIdAdapter replaces this with item ids.
        return position;
    }

}
