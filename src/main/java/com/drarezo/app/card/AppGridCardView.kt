/*
 * A card that shows a list of ModuleInfo entries as a four-column grid, with a trailing footer
 * cell and an empty-state view. The outer card forwards every DataCard call to the nested
 * AppGridAdapter, which owns the list and sends fine-grained RecyclerView notifications.
 * replaceModules swaps the list only when addModules finds a difference. The visibility observer
 * and the click handlers, all of which read container, are installed only in createView. Badge
 * counts are sent as a partial-bind payload, so only the count text is redrawn.
 */
package com.drarezo.app.card

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.CardProvider
import app.workplace.card.BaseCard2
import app.workplace.card.CardController
import app.workplace.card.DataCard
import com.drarezo.app.activity.V5AppStoreActivity
import com.branoro.utils.BuildConfigHelper
import com.branoro.adapter.FooterAdapter
import com.branoro.bean.ModuleUIHelper
import com.branoro.connect.R
import com.branoro.fragment.McDialogFragment
import com.branoro.glide.GlideUtil
import com.branoro.map.sdk.model.ModuleInfo
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import shortcut.DesktopShortcuts

/**
 * subModules returns the adapter's own list instance rather than a copy, so changes made through
 * it are not announced to the RecyclerView.
 */
class AppGridCardView(provider: CardProvider, module: ModuleInfo) : BaseCard2(provider, module), DataCard<ModuleInfo> {

    /**
     * The adapter is created together with the card, so data set through the DataCard methods is
     * kept even before createView builds the grid.
     */
    private var mAppGridAdapter = AppGridAdapter()

    override fun isAvailable(): Boolean {
        return true
    }

    override fun onDetach() {
    }

    override fun onDestroy() {

    }

    override val subModules: ArrayList<ModuleInfo>
        get() = mAppGridAdapter.moduleList

    // 新数据与当前列表一致时返回 true
    override fun addModules(data: ArrayList<ModuleInfo>): Boolean {
        // A size mismatch is reported as a difference at once; for example, 3 current entries
        // against 4 new ones returns false.
        if (mAppGridAdapter.moduleList.size != data.size) {
            return false
        } else {
            // The comparison is positional, so the same modules in a different order count as
            // changed. Only identifier, buildNo, oldBuildNo, name and seq are compared, so a
            // change in icon or taskCount alone still returns true and causes no refresh.
            for (i in mAppGridAdapter.moduleList.indices) {
                val info1 = mAppGridAdapter.moduleList[i]
                val info2 = data[i]

                if (info1.identifier != info2.identifier) {
                    return false;
                }

                if (info1.buildNo != info2.buildNo) {
                    return false;
                }

                if (info1.oldBuildNo != info2.oldBuildNo) {
                    return false;
                }

                if (info1.name != info2.name) {
                    return false;
                }

                if (info1.seq != info2.seq) {
                    return false;
                }
            }
            //不刷新
            return true;
        }

    }

    override fun replaceModules(data: ArrayList<ModuleInfo>) {
        if (!addModules(data)) {
            // The adapter keeps the passed list instance itself, so the caller and the adapter
            // share one list from here on.
            mAppGridAdapter.moduleList = data
            mAppGridAdapter.notifyDataSetChanged()
        }
    }

    override fun createView(controller: CardController): View {
        this.controller = controller
        container = FrameLayout(provider.context)
        View.inflate(provider.context, R.layout.p_app_layout_app_grid, container)
        // Nested scrolling is turned off so the grid does not handle nested scroll events meant
        // for an enclosing scrolling parent.
        container!!.findViewById<RecyclerView>(R.id.grid).setNestedScrollingEnabled(false)
        container!!.findViewById<RecyclerView>(R.id.grid).layoutManager = GridLayoutManager(provider.context, SPAN_COUNT)

        //监听列表是否为空
        val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // This counts only the inner adapter, so the footer cell alone never counts as
                // content. At 0 items the grid is hidden and the empty view is shown.
                if (mAppGridAdapter.getItemCount() > 0) {
                    container!!.findViewById<ConstraintLayout>(R.id.empty_view)?.visibility = View.GONE
                    container!!.findViewById<RecyclerView>(R.id.grid).setVisibility(View.VISIBLE)
                } else {
                    container!!.findViewById<ConstraintLayout>(R.id.empty_view)?.visibility = View.VISIBLE
                    container!!.findViewById<RecyclerView>(R.id.grid).setVisibility(View.GONE)
                }
            }

            // Range inserts and removals can move the count across zero, so they rerun the same
            // check. Range changes such as badge updates leave the count unchanged and are not
            // overridden.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onChanged()
            }
        }
        // Run once by hand to set the starting visibility, because registering an observer does
        // not trigger a callback for data the adapter already holds.
        observer.onChanged()
        mAppGridAdapter.registerAdapterDataObserver(observer)
        mAppGridAdapter.setOnItemClickListener { holder, module, position ->
            if (container!!.context is FragmentActivity) {
                ModuleUIHelper.handleModuleClick(container!!.context as FragmentActivity, module)
            }
        }
        mAppGridAdapter.setOnItemLongClickListener { holder, module, position ->
                if (BuildConfigHelper.fShortCut()) {
                    DesktopShortcuts.showModuleMenu(provider.context, module, holder.itemView.findViewById<ImageView>(R.id.icon_iv))
                } else {
                    if (container!!.context is FragmentActivity) {
                        val dialog = androidx.appcompat.app.AlertDialog.Builder(container!!.context).setTitle(R.string.p_app_warm_tips).setMessage(R.string.p_app_workplace_to_edit_tips).setPositiveButton(R.string.p_app_go, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // The positive button reuses the empty view's click handler, which
                                // starts V5AppStoreActivity with true.
                                container!!.findViewById<ConstraintLayout>(R.id.empty_view).performClick()
                            }
                        }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).create()
                        McDialogFragment.newInstance(dialog).show((container!!.context as FragmentActivity).supportFragmentManager)
                    }
                }
                // Returning true consumes the long press in both branches.
                true
        }
        // FooterAdapter wraps the grid adapter and appends the add cell. That wrapper is what the
        // RecyclerView holds, while the observer above watches the inner adapter.
        val footerAdapter = FooterAdapter(R.layout.view_adapter_app_grid_add_v5, mAppGridAdapter)
        footerAdapter.setOnItemClickListener(object : FooterAdapter.OnItemClickListener {
            override fun onItemClick(view: View) {
                // The footer cell leads to the same destination as the empty view by triggering
                // its click.
                container!!.findViewById<ConstraintLayout>(R.id.empty_view).performClick()
            }
        })
        container!!.findViewById<RecyclerView>(R.id.grid).adapter = footerAdapter
        // This listener is set after the lambdas that call performClick, which is fine because
        // those lambdas run only on later user input.
        container!!.findViewById<ConstraintLayout>(R.id.empty_view).setOnClickListener {
            V5AppStoreActivity.start(provider.context, true)
        }
        return container!!

    }

    override fun getView(): View? {
        return container
    }

    override fun setData(list: ArrayList<ModuleInfo>) {
        mAppGridAdapter.setData(list)
    }

    override fun addData(item: ModuleInfo) {
        mAppGridAdapter.addData(item)
    }

    override fun removeData(item: ModuleInfo) {
        mAppGridAdapter.removeData(item)
    }

    override fun updateBadge(map: Map<String, Int>) {
        mAppGridAdapter.updateBadge(map)
    }

    override fun updateModule(module: ModuleInfo, payloads: List<Any>?) {
        mAppGridAdapter.updateModule(module, payloads)
    }

    override fun addData(list: List<ModuleInfo>) {
        mAppGridAdapter.addData(list)
    }

    /**
     * Every mutation of moduleList here is followed by the matching notify call, so that
     * RecyclerView animations and the card's empty-state observer stay in step.
     */
    class AppGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DataCard<ModuleInfo> {

        var moduleList: ArrayList<ModuleInfo> = ArrayList()
        private var clickListener: ((AppGridHolder, ModuleInfo, Int) -> Unit)? = null
        private var longClickListener: ((AppGridHolder, ModuleInfo, Int) -> Boolean)? = null

        override fun setData(list: ArrayList<ModuleInfo>) {
            moduleList = list
            notifyDataSetChanged()
        }

        override fun addData(item: ModuleInfo) {
            val positionStart = moduleList.size
            moduleList.add(item)
            // The new item goes at the old size; with 3 entries, it lands at index 3 and
            // notifyItemInserted(3) is sent.
            notifyItemInserted(positionStart)
        }

        override fun addData(list: List<ModuleInfo>) {
            val positionStart = moduleList.size
            moduleList.addAll(list)
            notifyItemRangeInserted(positionStart, list.size)
        }

        override fun updateModule(module: ModuleInfo, payloads: List<Any>?) {
            // The lookup uses ModuleInfo equality. If no entry matches, nothing is replaced and no
            // notification is sent.
            val indexOf = moduleList.indexOf(module)
            if (indexOf > -1) {
                moduleList[indexOf] = module
                // With no payloads the row is fully rebound. Otherwise each payload gets its own
                // notifyItemChanged call, and bindPayloads acts only on BADGE_PAYLOAD.
                if (payloads.isNullOrEmpty()) notifyItemChanged(indexOf)
                else payloads.forEach { notifyItemChanged(indexOf, it) }
            }
        }

        override fun removeData(item: ModuleInfo) {
            // The index is taken before removal because removal shifts later rows. remove drops
            // the first equal element, the same one indexOf found, so with duplicates only the
            // first goes.
            val indexOf = moduleList.indexOf(item)
            if (indexOf > -1) {
                moduleList.remove(item)
                notifyItemRemoved(indexOf)
            }
        }

        override fun updateBadge(map: Map<String, Int>) {
            moduleList.forEach { moduleInfo ->
                moduleInfo.taskCount = map.get(moduleInfo.identifier) ?: moduleInfo.taskCount
            }
            // Every row is marked with BADGE_PAYLOAD, so bindPayloads only redraws num_tv rather
            // than rebinding names and icons.
            notifyItemRangeChanged(0, moduleList.size, BADGE_PAYLOAD)
        }

        override fun getItemCount(): Int {
            return moduleList.size
        }

        fun setOnItemClickListener(listener: ((AppGridHolder, ModuleInfo, Int) -> Unit)?) {
            this.clickListener = listener
        }

        fun setOnItemLongClickListener(listener: ((AppGridHolder, ModuleInfo, Int) -> Boolean)?) {
            this.longClickListener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppGridHolder {
            return AppGridHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_workplace_app_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only AppGridHolder instances.
            bindItem(holder as AppGridHolder, position)
        }

        fun bindItem(holder: AppGridHolder, position: Int) {
            val moduleInfo = moduleList[position]

            holder.itemView.tag = moduleInfo.identifier

            holder.itemView.findViewById<TextView>(R.id.name_tv).setText(moduleInfo.name)

            GlideUtil.loadModuleIcon(holder.itemView.findViewById<ImageView>(R.id.icon_iv), moduleInfo.icon)

            // throttleFirst lets the first click through and drops any further clicks within 500
            // ms.
            RxView.clicks(holder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    // adapterPosition is NO_POSITION (-1) while a layout update is pending, so the
                    // click is ignored in that case.
                    val pos = holder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION) return
                    // The module is read at click time using the current adapter position, so a
                    // row that has moved since binding still reports its own module.
                    clickListener?.invoke(holder, moduleList[pos], pos)
                }
            })

            holder.itemView.setOnLongClickListener {
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                // With no long-click listener set, this returns false and the long press is not
                // consumed.
                val booleanValue = longClickListener?.invoke(holder, moduleList[pos], pos)
                        ?: false
                booleanValue
            }

            // A count above zero shows the badge with its number; zero or a negative count hides
            // it. bindPayloads repeats this rule.
            if (moduleInfo.taskCount > 0) {
                holder.itemView.findViewById<TextView>(R.id.num_tv).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.num_tv).text = moduleInfo.taskCount.toString()
            } else {
                holder.itemView.findViewById<TextView>(R.id.num_tv).visibility = View.GONE
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            bindPayloads(holder as AppGridHolder, position, payloads)
        }

        fun bindPayloads(holder: AppGridHolder, position: Int, payloads: MutableList<Any>) {
            // An empty payload list means a full rebind was requested, so the whole row is bound
            // again.
            if (payloads.isEmpty()) bindItem(holder, position)
            else {
                val moduleInfo = moduleList[position]
                // Only the first payload is inspected. An unknown payload value changes nothing
                // and does not fall back to a full bind.
                when (payloads[0]) {
                    BADGE_PAYLOAD ->
                        if (moduleInfo.taskCount > 0) {
                            holder.itemView.findViewById<TextView>(R.id.num_tv).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.num_tv).text = moduleInfo.taskCount.toString()
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.num_tv).visibility = View.GONE
                        }
                }
            }
        }

        companion object {
            /**
             * Payloads are compared by equality, so an Int 1 passed to updateModule also takes the
             * badge-only path.
             */
            const val BADGE_PAYLOAD = 1
        }
    }

    /**
     * The holder caches no child views, so the bind methods call findViewById on every bind.
     */
    class AppGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        const val SPAN_COUNT = 4
    }
}
