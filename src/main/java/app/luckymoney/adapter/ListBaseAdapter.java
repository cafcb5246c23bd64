/*
 * Generic list adapter base that keeps its rows in a Vector and leaves view creation to
 * subclasses. The mutators guard their input and silently ignore null items, out-of-range indexes
 * and empty batches instead of throwing. getCount and getItem read the same Vector. None of the
 * mutators call notifyDataSetChanged, so a caller that changes the items must do that itself for
 * the list view to refresh.
 */
package app.luckymoney.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

    public Vector<T> items = new Vector<T>();
    /**
     * Only the no-argument constructor assigns this list; the collection and array constructors
     * leave it null.
     */
    public List<T> list;

    public ListBaseAdapter() {
        list = new ArrayList<>();
    }

    /**
     * 初始化列表数组
     *
     * @param items 列表数据
     */
    public ListBaseAdapter(Collection<T> items) {
        setItems(items);
    }

    /**
     * 初始化列表数组
     *
     * @param array 列表数组
     */
    public ListBaseAdapter(T[] array) {
        setArray(array);
    }

    /**
     * 在指定位置插入一条数据
     *
     * @param index 位置
     * @param item  数据
     */
    public void insert(int index, T item) {
        // The index may equal the size, which appends: with three items, index 3 adds at the end
        // while index 4 is ignored.
        if (index < 0 || index > items.size() || item == null)
            return;
        items.add(index, item);
    }

    /**
     * 在指定位置插入一组数据
     *
     * @param index 位置
     * @param items 数据集合
     */
    public void insertAll(int index, List<T> items) {
        if (index < 0 || index > this.items.size() || items == null || items.size() <= 0)
            return;
        this.items.addAll(index, items);
    }

    /**
     * 向列表中添加一个元素
     *
     * @param item 元素，不能为null
     */
    public void add(T item) {
        if (item == null)
            return;
        items.add(item);
    }

    /**
     * 向列表中添加一组元素
     *
     * @param items 元素集合
     */
    public void addAll(Collection<T> items) {
        if (items == null || items.size() <= 0)
            return;
        this.items.addAll(items);
    }

    /**
     * 向列表中添加一组元素
     *
     * @param array 元素数组
     */
    public void addArray(T[] array) {
        if (array == null || array.length <= 0)
            return;
        this.items.addAll(Arrays.asList(array));
    }

    /**
     * 清空列表
     */
    public void clear() {
        items.clear();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id shifts when rows before it are
        // inserted or removed.
        return position;
    }


    @Override
    public int getCount() {
        return (items == null || items.isEmpty() ? 0 : items.size());
    }

    /**
     * @see Adapter#getItem(int)
     */
    @Override
    public T getItem(int index) {
        // Out-of-range positions return null instead of throwing.
        return (index >= 0 && index < items.size() ? items.get(index) : null);
    }

    /**
     * 取得当前列表项
     */
    public Vector<T> getItems() {
        return this.items;
    }


    public List<T> getList() {
        return list;
    }

    /**
     * 替换列表中的一项
     *
     * @param item 新节点
     */
    public void replace(T item) {
        // Matching uses equals, so an equal but distinct object takes the old one's place:
        // replacing with b2 in [a, b, c], where b2 equals b, gives [a, b2, c]. An item that is not
        // present changes nothing.
        if (items.contains(item)) {
            int index = items.indexOf(item);
            if (index != -1) {
                items.remove(index);
                items.add(index, item);
            }
        }
    }

    /**
     * 删除指定索引
     *
     * @param index 索引
     */
    public void removeAt(int index) {
        if (index < 0 || index >= items.size())
            return;
        items.remove(index);
    }

    /**
     * 删除指定项目节点
     *
     * @param item 待删除节点
     */
    public void remove(T item) {
        if (item == null)
            return;
        items.remove(item);
    }

    /**
     * 设置列表数组
     *
     * @param items 列表数据
     */
    public void setItems(Collection<T> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
    }

    /**
     * 设置列表数组
     *
     * @param items 列表数组
     */
    public void setArray(T[] items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(Arrays.asList(items));
    }

}
