/*
 * An abstract list adapter that keeps its rows in a public Vector and reports count, items and
 * position-based ids from it, while subclasses supply getView. The mutators silently ignore null
 * or empty input and out-of-range indexes instead of throwing. None of them calls
 * notifyDataSetChanged, so an attached list shows changes only after the caller notifies it.
 */
package ui.calendar.adapter;

import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 *<p> 多用途的list adapter类</p>
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public Vector<T> items = new Vector<>();

    public BaseListAdapter() {
    }

    public BaseListAdapter(T[] array) {
        replaceArray(array);
    }

    public BaseListAdapter(Collection<T> values) {
        replaceAll(values);
    }

    public void insert(int index, T t) {
        // index may equal size, which appends to the end; null elements are never inserted.
        if (index >= 0 && index <= items.size() && t != null) {
            items.add(index, t);
        }
    }

    public void insertAll(int index, List<T> list) {
        if (index >= 0 && index <= items.size() && list != null && list.size() > 0) {
            items.addAll(index, list);
        }
    }

    public void add(T t) {
        if (t != null) {
            items.add(t);
        }
    }

    public void addAll(Collection<T> values) {
        if (values != null && values.size() > 0) {
            items.addAll(values);
        }
    }

    public void addArray(T[] ts) {
        if (ts != null && ts.length > 0) {
            items.addAll(Arrays.asList(ts));
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing, so subclasses must check the
        // item before using it.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows are inserted or
        // removed before it.
        return position;
    }

    public Vector<T> getItems() {
        return items;
    }

    /**
     * Replaces the first element that equals t with t itself, at the same position. When equals
     * compares only some fields, the new object takes the old one's place.
     */
    public void update(T t) {
        if (items.contains(t)) {
            int index = items.indexOf(t);
            if (index != -1) {
                items.remove(index);
                items.add(index, t);
            }
        }
    }

    public void removeAt(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
    }

    /**
     * Vector.remove(Object) removes only the first element that equals t.
     */
    public void remove(T t) {
        if (t != null) {
            items.remove(t);
        }
    }

    /**
     * The list is cleared even when values is null, which leaves it empty.
     */
    public void replaceAll(Collection<T> values) {
        items.clear();
        if (values != null) {
            items.addAll(values);
        }
    }

    public void replaceArray(T[] ts) {
        items.clear();
        if (ts != null) {
            items.addAll(Arrays.asList(ts));
        }
    }
}
