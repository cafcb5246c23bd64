/*
 * Holds the current selection as one insertion-ordered mutable set inside LiveData. Each mutator
 * changes that set in place and then sets it again, so observers are told after every add, remove,
 * addAll or clear.
 */
package com.drarezo.contacts.choose

import androidx.lifecycle.LiveData
import com.drarezo.contacts.choose.item.SelectedItem

internal class SelectedLiveData : LiveData<MutableSet<SelectedItem>>() {
    init {
        // Seeding a non-null set here is what lets getValue assert non-null from the start.
        setValue(LinkedHashSet())
    }

    override fun getValue(): MutableSet<SelectedItem> {
        return super.getValue()!!
    }

    fun add(selectedItem: SelectedItem) {
        value.add(selectedItem)
        refresh()
    }

    fun remove(selectedItem: SelectedItem) {
        value.remove(selectedItem)
        refresh()
    }

    fun addAll(selectedItemList: Collection<SelectedItem>) {
        value.addAll(selectedItemList)
        refresh()
    }

    fun clear() {
        value.clear()
        refresh()
    }

    /**
     * Re-posts the same set so that observers are notified of in-place changes.
     */
    fun refresh() {
        setValue(value)
    }
}
