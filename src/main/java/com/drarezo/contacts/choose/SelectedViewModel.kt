/*
 * Keeps a contact selection that can be shared. Callers obtain the model through a factory that
 * hands back the one instance it holds, then select, remove or reset items, and observers of the
 * wrapped SelectedLiveData see each change. reset also records an initial set and a mode flag.
 * onCleared asks the factory to release, which empties both sets once its count reaches zero.
 */
package com.drarezo.contacts.choose

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.drarezo.contacts.choose.item.SelectedItem
import java.util.concurrent.atomic.AtomicInteger

internal class SelectedViewModel : ViewModel() {
    /**
     * Filled only by reset when clear is false, and emptied by clearAll, reset and the factory's
     * release.
     */
    private val initialItems = LinkedHashSet<SelectedItem>()
    private val liveSelected = SelectedLiveData()
    private var initialMode: Boolean = false

    companion object {
        fun obtain(activity: FragmentActivity): SelectedViewModel {
            // The factory's create runs only when this activity's store has no instance yet, and
            // it returns the model the factory already holds, so different activities can get the
            // same object.
            val viewModel =ViewModelProviders.of(activity, SelectedViewModelFactory.getOrCreate())
                .get(SelectedViewModel::class.java)
            return viewModel
        }
    }

    fun select(selectedItem: SelectedItem) {
        liveSelected.add(selectedItem)
    }

    fun selectAll(selectedItemList: Collection<SelectedItem>) {
        liveSelected.addAll(selectedItemList)
    }

    fun clearAll() {
        initialItems.clear()
        liveSelected.clear()
    }

    fun isInitialMode() = initialMode

    fun getInitialItems(): Set<SelectedItem> {
        return initialItems
    }

    fun getSelected(): Set<SelectedItem> = liveSelected.value

    fun refresh() {
        liveSelected.refresh()
    }

    fun observe(owner: LifecycleOwner, observer: Observer<Set<SelectedItem>>) {
        liveSelected.observe(owner, observer as Observer<MutableSet<SelectedItem>>)
    }

    fun remove(selectedItem: SelectedItem) {
        liveSelected.remove(selectedItem)
    }

    /**
     * With clear = true the list becomes the selection and initialMode turns true, while
     * initialItems stays empty. With clear = false the list is copied into initialItems too. For
     * example, reset(listOf(a, b), false) gives initialItems {a, b}, selected {a, b} and
     * initialMode false.
     */
    fun reset(selectedItemList: Collection<SelectedItem>, clear: Boolean = true) {
        initialItems.clear()
        liveSelected.clear()
        //InitialMode
        if (!clear)
            initialItems.addAll(selectedItemList)
        initialMode = clear
        // Observers are notified twice per reset: once by the clear above and again here.
        liveSelected.addAll(selectedItemList)
    }

    override fun onCleared() {
        val factory = SelectedViewModelFactory.getOrCreate()
        factory?.release()
    }

    /**
     * Shares a single [SelectedViewModel] between owners and releases it when the last one is cleared.
     */
    class SelectedViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        companion object {
            private var instance: SelectedViewModelFactory? = null

            fun getOrCreate(): SelectedViewModelFactory? {
                if (instance == null)
                    instance = SelectedViewModelFactory()
                return instance
            }
        }

        private val refCount = AtomicInteger(0)
        private var viewModel: SelectedViewModel? = null

        fun release() {
            // Each create adds one to refCount, and the model is dropped only when releases bring
            // the count to zero or below. Resetting to zero keeps an extra release from leaving a
            // negative count. For example, two creates then one release leave 1 and the model
            // kept.
            if (refCount.decrementAndGet() <= 0) {
                refCount.set(0)
                viewModel?.run { initialItems.clear() }
                viewModel?.run { liveSelected.value?.clear() }
                viewModel = null
            }
        }


        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            refCount.incrementAndGet()
            if (viewModel == null)
                viewModel = SelectedViewModel()
            return viewModel as T
        }

    }
}
