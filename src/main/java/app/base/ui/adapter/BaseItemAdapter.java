package app.base.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The base of the app's list view adapters (BaseListAdapter keeps the rows). A row view is made
 * once by createItemView and filled by bindView on every show; an adapter may instead override
 * getView itself.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createItemView(position, parent);
        bindView(position, view);
        return view;
    }

    /** A new row view for position. */
    public View createItemView(int position, ViewGroup parent) {
        return new View(parent.getContext());
    }

    /** Fills the row view for position. */
    public void bindView(int position, View view) {
    }

    /** The id of the row's SwipeLayout, 0 for rows that do not swipe. */
    public int getSwipeViewId(int position) {
        return 0;
    }
}
