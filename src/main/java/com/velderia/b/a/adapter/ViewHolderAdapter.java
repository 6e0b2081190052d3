package com.velderia.b.a.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velderia.util.android.view.ViewUtils;

/**
 * Abstract base class for {@link BaseAdapter} that uses the view holder pattern. Subclasses
 * create the row views ({@link #newView(android.view.ViewGroup, Object)}), create the view holders
 * ({@link #createViewHolder(android.view.View)}) and bind items to them ({@link #bindView(Object, Object)}).
 * {@link #getItem(int)} returns the data object shown by each row and is called once per call to
 * {@link #getView(int, android.view.View, android.view.ViewGroup)}.
 */
public abstract class ViewHolderAdapter<ViewHolder, T> extends BaseAdapter {

    private final Context context;

    protected ViewHolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Constructs a new view for the specified {@code item}. This method is invoked whenever there is no
     * view to reuse. This adapter does not override {@link #getViewTypeCount()}, therefore it is
     * recommended that every row be uniform.
     *
     * @return view representing the specified item.
     **/
    protected abstract View newView(ViewGroup parent, T item);

    /**
     * Binds the specified {@code item} to the {@code viewHolder}.
     */
    protected abstract void bindView(ViewHolder viewHolder, T item);

    /**
     * Returns a view holder for the given view.
     *
     * @return a view holder with views corresponding to the specified view.
     */
    protected abstract ViewHolder createViewHolder(View view);

    /**
     * Only valid for views made by getView, which stores the createViewHolder result as the tag.
     * The cast is unchecked, so a mismatched tag fails with ClassCastException where the holder is
     * used.
     */
    private ViewHolder getHolder(View view) {
        @SuppressWarnings("unchecked")
        final ViewHolder holder = (ViewHolder) view.getTag();
        return holder;
    }

    protected final Context getContext() {
        return context;
    }

    protected final View inflate(ViewGroup parent, int resId) {
        return ViewUtils.inflate(getContext(), parent, resId);
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched before the view exists because newView receives it.
        final T item = getItem(position);

        final View view;
        final ViewHolder holder;
        // A null convertView means there is nothing to recycle. Build the view and attach its
        // holder as the tag so later reuse skips createViewHolder.
        if (convertView == null) {
            view = newView(parent, item);
            holder = createViewHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = getHolder(view);
        }
        // Binding runs on both paths, so a recycled view shows this position's item rather than
        // the one it last held.
        bindView(holder, item);
        return view;
    }

}
