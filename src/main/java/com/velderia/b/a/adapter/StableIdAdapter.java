package com.velderia.b.a.adapter;

import android.content.Context;

/**
 * Abstract base class for adapters that provides ids as defined
 * in {@link IdentifiableItem}. Ids are only provided for positions less than
 * the current {@link #getCount()}; other positions get {@link Long#MIN_VALUE}.
 *
 * @param <T> item assumed to be an {@code IdentifiableItem}
 */
public abstract class StableIdAdapter<ViewHolder, T extends IdentifiableItem> extends ListBackedAdapter<ViewHolder, T> {

    private final boolean stableIds;

    protected StableIdAdapter(Context context) {
        this(context, true);
    }

    /**
     * stableIds only sets what hasStableIds reports; getItemId returns item ids either way.
     */
    protected StableIdAdapter(Context context, boolean stableIds) {
        super(context);
        this.stableIds = stableIds;
    }

    @Override
    public final long getItemId(int position) {
        // Positions at or past getCount map to Long.MIN_VALUE instead of reaching the list;
        // negative positions still go to getItem.
        return position >= getCount() ? Long.MIN_VALUE : getItem(position).getId();
    }

    @Override
    public final boolean hasStableIds() {
        return stableIds;
    }

}
