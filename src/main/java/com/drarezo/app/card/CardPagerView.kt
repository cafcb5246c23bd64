/*
 * Shows a list of modules as swipeable cards in a pager with tabs, plus an add button whose click
 * goes to a settable listener. The outer view builds the layout in onCreateView and hands the
 * adapter a sorted copy of its list in onViewCreated; onBind reruns that step only when the
 * incoming data differs. The nested adapter caches one WeexCardView per module identifier, binds
 * and renders only the page that becomes primary, and removes cached cards whose module has left
 * the list whenever it is notified. Badge counts are written into the modules, then into the tab
 * titles, then passed to each cached card.
 */
package com.drarezo.app.card

import android.database.DataSetObserver
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.drarezo.base.McLifecycleProvider
import com.branoro.connect.R
import com.branoro.map.sdk.model.ModuleInfo

/**
 * card列表
 */
class CardPagerView(
    val provider: McLifecycleProvider,
    var moduleList: ArrayList<ModuleInfo>
) : CardViewGroup {
    override fun id() = ID
    override fun seq() = -1

    override fun visible(): Boolean {
        return true
    }
    override fun identifier() = IDENTIFIER

    companion object {
        const val ID = Long.MAX_VALUE
        const val IDENTIFIER = "com.meiclound.cardPagerView"
    }

    private var container: LinearLayout? = null
    private lateinit var mAdapter: CardPagerAdapter
    private var onAddButtonClickListener: ((view: View) -> Unit)? = null

    override fun onCreateView(controller: CardController): View {
        container = LinearLayout(provider.context)
        container!!.orientation = LinearLayout.VERTICAL
        View.inflate(provider.context, R.layout.p_app_layout_card_pager, container)
        container!!.findViewById<ImageView>(R.id.add_btn)
            .setOnClickListener {
                Tracker.onClick(it)
                onAddButtonClickListener?.invoke(it)
            }

        mAdapter = CardPagerAdapter(provider)
        // Keeps one page kept alive on each side of the current one, so nearby cards stay in the
        // cache and keep their views.
        container!!.findViewById<WrapContentHeightViewPager>(R.id.viewpager).offscreenPageLimit = 1
        container!!.findViewById<WrapContentHeightViewPager>(R.id.viewpager).adapter = mAdapter
        // With autoRefresh set to true, the tabs are rebuilt from getPageTitle each time the
        // adapter reports a change.
        container!!.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(
            container!!.findViewById(R.id.viewpager), true
        )

        mAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                // The title view is shown only while the adapter has no pages, so an empty list
                // shows it and any module hides it.
                container!!.findViewById<TextView>(R.id.title).visibility =
                    if (mAdapter.count > 0) View.GONE else View.VISIBLE
            }

            override fun onInvalidated() {
                onChanged()
            }
        })
        return container!!
    }

    fun setOnAddButtonClickListener(listener: ((view: View) -> Unit)?) {
        onAddButtonClickListener = listener
    }

    override fun onViewCreated() {
        // Sorts in place by cardSeq descending, then widgetId descending on ties: cardSeq 5 and 3
        // give 3 - 5 = -2, so the 5 comes first. The list handed in through the constructor or
        // onBind is reordered too.
        moduleList.sortWith(Comparator { p0, p1 ->
            val sortValue = p1.cardSeq - p0.cardSeq
            return@Comparator if (sortValue == 0) {
                p1.widgetId.compareTo(p0.widgetId)
            } else {
                sortValue
            }
        })
        // The adapter shares this same list object instead of a copy, and the notify call below
        // also drops cached cards for removed modules.
        mAdapter.moduleList = moduleList
        mAdapter.notifyDataSetChanged()
    }

    override fun getView() = container

    override fun updateBadge(map: MutableMap<String, Int>) {
        // Only modules whose identifier is a key in the map change. With name "Tasks" and a new
        // count of 3, the tab text becomes "Tasks(3)".
        moduleList.forEachIndexed { index, _ ->
            if (map.containsKey(moduleList[index].identifier)) {
                moduleList[index].setTaskCount(map[moduleList[index].identifier] ?: moduleList[index].taskCount)
                container?.findViewById<TabLayout>(R.id.tab_layout)
                    ?.getTabAt(index)?.text =
                    mAdapter.getPageTitle(index)
            }
        }

        // Cards that are cached but not on screen get the map too.
        mAdapter.updateBadge(map)
    }

    override fun onBind(data: ArrayList<ModuleInfo>) {
        // Identical data leaves the pager as it is, so cards are not rebound or sorted again.
        if (!areItemsTheSame(data)) {
            moduleList = data
            onViewCreated()
        }
    }

    override fun getData(): ArrayList<ModuleInfo>? {
        return moduleList
    }


    /**
     * Compares position by position, so the same modules in another order count as different. Only
     * identifier, buildNo, name and cardSeq are compared, so a change in taskCount alone returns
     * true.
     */
    override fun areItemsTheSame(data: ArrayList<ModuleInfo>): Boolean {
        if (moduleList.size != data.size) {
            return false
        }
        for (i in moduleList.indices) {
            if (moduleList[i].identifier != data[i].identifier) {
                return false
            }
            if (moduleList[i].buildNo != data[i].buildNo) {
                return false
            }
            if (moduleList[i].name != data[i].name) {
                return false
            }
            if (moduleList[i].cardSeq != data[i].cardSeq) {
                return false
            }
        }
        return true
    }

    override fun onRefresh() {
        mAdapter.refresh()
    }

    override fun onDestroy() {
        // onDestroy can run before onCreateView has set the lateinit adapter. Emptying the list
        // makes the notify call destroy and drop every cached card.
        if (::mAdapter.isInitialized) {
            mAdapter.moduleList = ArrayList()
            mAdapter.notifyDataSetChanged()
        }
    }



    class CardPagerAdapter(private var provider: McLifecycleProvider) : PagerAdapter(),
        CardController {

        /**
         * Keyed by module identifier, so a module keeps its card while it moves between positions.
         */
        private val cardViewCache = HashMap<String, WeexCardView>()
        internal var moduleList: ArrayList<ModuleInfo> = ArrayList()
        private var mCurrentPrimaryItem: WeexCardView? = null
        /**
         * Set by refresh and cleared by setPrimaryItem after one rebind of the page that is
         * already current.
         */
        private var refresh = false

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == (obj as CardView).view
        }

        override fun getCount(): Int {
            return moduleList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = getItem(position)
            var cardView: WeexCardView? = cardViewCache[item.identifier]
            if (null == cardView) {
                cardView = WeexCardView(provider, getItem(position))
                cardViewCache[item.identifier] = cardView
            }
            // The tag records the position this card was added at, which getItemPosition checks
            // later.
            cardView.tag = position
            val view = cardView.view
            // Reuses the card's existing view if it has one. Otherwise it builds the view with
            // this adapter as its controller.
            container.addView(view ?: cardView.onCreateView(this))
            return cardView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView((obj as CardView).view)
        }

        fun getItem(position: Int): ModuleInfo {
            return moduleList[position]
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            val cardView: WeexCardView = obj as WeexCardView
            // When the primary page changes, the old card loses its visible hint and the new card
            // gets it, is bound to its one module, then rendered on first use or refreshed after
            // that.
            if (mCurrentPrimaryItem != cardView) {
                mCurrentPrimaryItem?.let {
                    currentCard -> currentCard.setUserVisibleHint(false)
                }
                cardView.setUserVisibleHint(true)
                mCurrentPrimaryItem = cardView
                if (moduleList.isNotEmpty() && position < moduleList.size) {
                    cardView.onBind(arrayListOf(moduleList[position]))
                    if (!cardView.hasRendered()) {
                        cardView.onViewCreated()
                    } else {
                        cardView.onRefresh()
                    }
                }
            } else if (refresh && cardView.hasRendered()) {
                refresh = false
                cardView.onRefresh()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return if (moduleList[position].taskCount > 0)
                moduleList[position].name + "(" + moduleList[position].taskCount + ")" else moduleList[position].name
        }

        override fun getItemPosition(obj: Any): Int {
            if (moduleList.isEmpty()) {
                return POSITION_NONE
            }
            val cardView = obj as WeexCardView
            val module = cardView.module
            val indexOf: Int =  moduleList.indexOf(module)
            // Returns POSITION_NONE when the module is gone or has moved from its tagged position,
            // so the pager destroys that page and builds it again. Otherwise the default result
            // keeps it.
            return if (indexOf != -1 && cardView.tag == indexOf) {
                super.getItemPosition(obj)
            } else POSITION_NONE
        }

        override fun notifyCard(card: CardView, payload: Any?) {
        }

        fun updateBadge(map: MutableMap<String, Int>) {
            cardViewCache.forEach {
                it.value?.updateBadge(map)
            }
        }

        fun refresh() {
            refresh = true
            // Calls the base notify directly, skipping the cache pruning below, so only the pages
            // are rebound and no cached card is destroyed.
            super.notifyDataSetChanged()
        }

        override fun showCard(card: CardView) {
        }

        override fun hideCard(card: CardView) {
        }

        fun setUserVisibleHint(isVisibleToUser: Boolean) {
            mCurrentPrimaryItem?.setUserVisibleHint(isVisibleToUser)
        }

        override fun notifyDataSetChanged() {
            val entryItr: MutableIterator<MutableMap.MutableEntry<String, WeexCardView>> =
                cardViewCache.entries.iterator()
            while (entryItr.hasNext()) {
                val entry = entryItr.next()
                // A cached card whose module is not in the list is destroyed and taken out of the
                // cache before the pager rechecks its pages.
                if (!moduleList.contains(entry.value?.module)) {
                    entry.value?.onDestroy()
                    entryItr.remove()
                }
            }
            super.notifyDataSetChanged()
        }
    }

}
