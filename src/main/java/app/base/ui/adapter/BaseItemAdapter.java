package app.base.ui.adapter;

import android.widget.BaseAdapter;

/** The base of the app's list view adapters (BaseListAdapter keeps the rows). */
public abstract class BaseItemAdapter extends BaseAdapter {
}
