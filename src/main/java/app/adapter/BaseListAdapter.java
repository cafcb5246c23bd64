/*
 * Keeps the adapter's rows in one ordered Vector and offers insert, append, replace and remove
 * operations that silently ignore null items, empty batches and out-of-range positions. getCount
 * and getItem read that same Vector, and getItemId returns the position itself, so ids shift
 * whenever rows are inserted or removed.
 */
package app.adapter;

import app.base.ui.adapter.BaseItemAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * 基础适配器
 */
public abstract class BaseListAdapter<T> extends BaseItemAdapter {
    /**
     * Shared mutable store; getItems hands out this same instance, so changes made through it show
     * up in getCount and getItem.
     */
    public Vector<T> items = new Vector<T>();

    public void insertAt(int position, T item) {
        // position may equal size, which appends: with 3 items, position 3 is accepted and
        // position 4 is ignored.
        if (position >= 0 && position <= items.size() && item != null) {
            items.add(position, item);
        }
    }

    /**
     * 指定位置插入
     */
    public void insertAllAt(int position, List<T> items) {
        if (position >= 0 && position <= this.items.size() && items != null && items.size() > 0) {
            this.items.addAll(position, items);
        }
    }

    public void add(T item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * 在列表结尾添加数据项
     */
    public void addAll(Collection<T> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    /**
     * 在列表结尾添加数据项
     */
    public void addArray(T[] items) {
        if (items != null && items.length > 0) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    /**
     * 清空数据项
     */
    public void clear() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        return (items == null || items.isEmpty() ? 0 : items.size());
    }

    public Vector<T> getItems() {
        return items;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void replace(T net) {
        // 如果该数据项存在，则替换
        if (items.contains(net)) {
            // Matching uses equals, so the stored item equal to net is swapped for net at the same
            // index; if nothing matches, nothing is added.
            int index = items.indexOf(net);
            if (index != -1) {
                items.remove(index);
                items.add(index, net);
            }
        }
    }

    /**
     * 移除一个指定位置数据项
     */
    public void removeAt(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
    }

    /**
     * 移除一个数据项
     */
    public void remove(T net) {
        if (net != null) {
            // Only the first element equal to net is removed.
            items.remove(net);
        }
    }

    public void setItems(Collection<T> items) {
        // Clearing first makes this a full replacement; a null collection leaves the list empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setItemsArray(T[] items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    public BaseListAdapter(T[] items) {
        // Both filling constructors go through the setters, so a null argument gives an empty
        // list.
        setItemsArray(items);
    }

    public BaseListAdapter(Collection<T> items) {
        setItems(items);
    }

    public BaseListAdapter() {
    }

}
