package serviceno.adapter;

import android.view.View;

import java.util.Collection;

import app.adapter.BaseListAdapter;

/**
 * The service-number list adapters' base: a BaseListAdapter whose rows are made by createItemView
 * and filled by bindItemView, with replaceAll to swap the whole list.
 */
public abstract class ListDataAdapter<T> extends BaseListAdapter<T> {

    /** Replaces every item with a copy of items (null clears the list). */
    public void replaceAll(Collection<T> items) {
        setItems(items);
    }

    /** Fills the row view made by createItemView for position. */
    public abstract void bindItemView(int position, View itemView);

    @Override
    public void bindView(int position, View view) {
        bindItemView(position, view);
    }
}
