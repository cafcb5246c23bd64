/*
 * Shows the active service entries in a grouped sticky-header list with collapsible groups, a
 * search header, a count footer and pull-to-refresh. onCreate binds the views and strings, then
 * runs init, which builds the adapter and header-click handling, and then afterViews, which
 * attaches the header, footer and adapter and starts the first loads; afterViews needs the adapter
 * and serviceBean that init creates. The list is filled only by handleDataLocal: it reads active
 * entries from ServiceDao on an io thread, sorts them with ServiceInfoComparator and passes them
 * to refreshView on the main thread. ServiceBean.loadService starts the remote loads, and their
 * results come back as EventBus events that trigger another local read or end the refresh spinner.
 * Filtering lives in the adapter; this screen only passes it the search key and recomputes the
 * footer.
 */
package com.branoro.serviceno

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.drarezo.base.BaseActivity
import com.drarezo.log.MLog
import com.drarezo.sticker.emojicon.Emojix
import com.drarezo.util.SizeUtils
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader
import com.branoro.common.sdk.util.SystemUtil
import com.branoro.commonui.CommonApplication
import com.branoro.serviceno.adapter.ServiceGroupAdapter
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.dao.ServiceDao
import com.branoro.serviceno.event.ServiceDisableEvent
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent
import com.branoro.serviceno.event.SubscribeRefreshFailEvent
import com.branoro.serviceno.info.ServiceInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

/**
 * 服务号列表页
 */
class ServiceGroupActivity : BaseActivity<CommonApplication>() {

    /**
     * Its refresh and load-more spinners are stopped from hideTipsDialog, which runs whenever a
     * local list arrives or a refresh-failure event comes in.
     */
    internal lateinit var refreshLayout: SmartRefreshLayout
    // list
    lateinit var stickyListHeadersListView: ExpandableStickyListHeadersListView
    // adapter
    private lateinit var adapter: ServiceGroupAdapter
    lateinit var inflater: LayoutInflater

    // footer
    private var footer_tv: TextView? = null

    // search
    private var headerView: View? = null

    // edit
    private var et_search: EditText? = null
    private var ll_search: View? = null

    internal var dialog_tv: TextView? = null
    /**
     * Read in onCreate before init and afterViews run, so refreshFooter can always format it.
     */
    internal var service_group_footer: String? = null
    /**
     * Shared instance assigned in init; both the first load and pull-to-refresh go through it.
     */
    private var serviceBean: ServiceBean? = null

    /**
     * Made visible by refreshView when the adapter holds no items, and hidden otherwise.
     */
    internal var empty_layout: View? = null
    internal var service_list: String? = null

    /**
     * 初始化相关控件
     */
    private fun init() {
        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        adapter = ServiceGroupAdapter()
        // A tap on an entry opens ServiceChatActivity and passes its sid; a null entry is ignored.
        adapter.setAction(object : ServiceGroupAdapter.ServiceAction {
            override fun onClick(info: ServiceInfo?) {
                if (info == null) {
                    return
                }
                val intent = Intent(this@ServiceGroupActivity, ServiceChatActivity::class.java)
                intent.putExtra("sid", info.sid)
                startActivity(intent)
            }

            override fun onDel(info: ServiceInfo?) {
                if (info == null) {
                    return
                }
                // Only shows the unsubscribe dialog; this callback does not change the list
                // itself.
                UnSubscribeFragment.newInstance()
                        .setCurSubscribeInfo(info)
                        .show(activity)
            }

            // Lets the adapter draw each group header in its current state; a null headerId throws
            // here.
            override fun isHeaderCollapsed(headerId: Long?): Boolean {
                return stickyListHeadersListView.isHeaderCollapsed(headerId!!)
            }
        })

        serviceBean = ServiceBean.getInstance()
        // A header click toggles its group, and the arrow icon is swapped to match the new state;
        // if the header view is null, only the collapsed state changes.
        stickyListHeadersListView.setOnHeaderClickListener(object : StickyListHeadersListView.OnHeaderClickListener {
            override fun onHeaderClick(view: StickyListHeadersListView?, header: View?, itemPosition: Int, headerId: Long, currentlySticky: Boolean) {
                if (stickyListHeadersListView.isHeaderCollapsed(headerId)) {
                    stickyListHeadersListView.expand(headerId)
                    if (header != null) {
                        val arrow = header.findViewById<ImageView>(R.id.arrow)
                        arrow?.setImageResource(R.drawable.p_contacts_arrow_collapse)
                    }
                } else {
                    stickyListHeadersListView.collapse(headerId)
                    if (header != null) {
                        val arrow = header.findViewById<ImageView>(R.id.arrow)
                        arrow?.setImageResource(R.drawable.p_contacts_arrow_open)
                    }
                }
            }

            fun b(view: StickyListHeadersListView?, view1: View?, i1: Int, l1: Long, b: Boolean): Boolean {
                return false
            }

        })
    }

    override fun afterCreateView(view: View?) {
        Emojix.wrapView(view)
    }

    internal fun afterViews() {
        setToolbarTitle(service_list)
        disableToolbarElevation()
        headerView = inflater.inflate(R.layout.sn_view_search, null)
        // The header is inflated without a parent, so its full-width, 56dp-high list params are
        // set explicitly.
        val headerParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(this, 56f))
        et_search = headerView!!.findViewById<View>(R.id.et_search) as EditText
        ll_search = headerView!!.findViewById(R.id.ll_search)
        headerView!!.layoutParams = headerParams
        // Tapping the search header reveals the hidden field, focuses it and forces the soft
        // keyboard open.
        headerView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                et_search!!.visibility = View.VISIBLE
                et_search!!.requestFocus()
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(et_search, InputMethodManager.SHOW_FORCED)
            }
        })
        et_search!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The clear icon is shown only while the field holds text.
            override fun afterTextChanged(editable: Editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    findViewById<ImageView>(R.id.clear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.clear).visibility = View.GONE
                }
            }
        })

        // Filtering runs only on the keyboard's search action, not on each keystroke.
        et_search?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterServiceNo(v.text.toString())
                true
            } else {
                false
            }
        }

        et_search!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Back while the field is focused hides and empties the field, moves focus to
                // ll_search and drops the filter; returning true keeps the key from closing the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    et_search!!.visibility = View.GONE
                    et_search!!.setText("")
                    ll_search!!.requestFocus()
                    filterServiceNo("")
                    return true
                }
                return false
            }
        })
        if (headerView != null) {
            val clear = headerView?.findViewById<ImageView>(R.id.clear)
            if (clear != null) {
                clear.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // This only empties the text, which hides the icon again; the adapter
                        // filter stays until the next search action or closeSearch.
                        et_search?.setText("")
                    }
                })
            }
        }

        val footerView = inflater.inflate(R.layout.view_service_group_footer, null)
        footer_tv = footerView.findViewById(R.id.footer_tv)

        stickyListHeadersListView.addHeaderView(headerView)
        stickyListHeadersListView.addFooterView(footerView)
        stickyListHeadersListView.setAdapter(adapter)

        refreshLayout.setEnableRefresh(true)
        // Overscroll bounce and drag are turned off, so the layout reacts only to the
        // pull-to-refresh gesture.
        refreshLayout.setEnableOverScrollBounce(false)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setRefreshHeader(McPullRefreshHeader(context))
        refreshLayout.setOnRefreshListener {
            // The search is closed first so the reloaded list is not shown under an old key; the
            // spinner is stopped later by hideTipsDialog.
            closeSearch()
            serviceBean!!.loadService()
        }
        // The remote load and the local database read both start here; the local list fills the
        // screen right away and is read again when the remote load reports a change through
        // ServiceSubscribeChangeEvent, which this screen hears from here on (the load may answer before onStart).
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        handlerData()
        handleDataLocal()
    }

    /**
     * 关闭搜索
     */
    private fun closeSearch() {
        // Fully resets search mode: hides the keyboard, clears focus, hides and empties the field
        // and removes the adapter filter.
        SystemUtil.hideSoftInput(this)
        headerView!!.clearFocus()
        et_search!!.visibility = View.GONE
        et_search!!.setText("")
        filterServiceNo("")
    }

    private fun filterServiceNo(key: String) {
        adapter.setFilterText(key)
        // The footer is recomputed because both the visible count and the filtering state can
        // change.
        refreshFooter()
    }

    /**
     * 通过ServiceBean加载服务号列表
     */
    private fun handlerData() {
        // Only starts the remote load; no result comes back here, and changes reach the screen
        // through events.
        serviceBean!!.loadService()
    }

    /**
     * 从本地数据库中获取列表
     */
    private fun handleDataLocal() {
        // This can be called from the BACKGROUND EventBus thread, so any open swipe cell is closed
        // on the UI thread before the list is reloaded.
        runOnUiThread {
            // 关闭cell的item和siderView
            adapter.closeOpenSwipeLayout()
        }

        // The empty value only starts the chain. The DAO read runs on the io scheduler, the chain
        // is bound to the activity lifecycle, and errors go to ThrowableLogger while the current
        // list stays in place.
        Observable.just("")
                .observeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .map {
                    // 获取列表
                    val list = ServiceDao(this@ServiceGroupActivity)
                            .findAllActive()
                    // Sorted before it reaches the adapter, so the groups and their order follow
                    // businessType and then letter.
                    list.sortWith(ServiceInfoComparator)
                    list
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list -> refreshView(list) }, ThrowableLogger)
    }

    private fun refreshView(lists: Collection<ServiceInfo>) {
        // Stops any running refresh spinners before the new list is shown.
        hideTipsDialog()
        runOnUiThread {
            adapter.replaceAll(lists)
            adapter.notifyDataSetChanged()
            refreshFooter()

            if (adapter.count <= 0) {
                empty_layout!!.visibility = View.VISIBLE
            } else {
                empty_layout!!.visibility = View.GONE
            }

        }
    }

    private fun refreshFooter() {
        // With a format holding %d and 12 visible items, the footer shows 12 in that text.
        footer_tv!!.text = String.format(service_group_footer!!, adapter.count)
        // 正在搜索模式
        if (adapter.isFiltering == true || adapter.count == 0) {
            footer_tv?.visibility = View.GONE
        } else {
            footer_tv?.visibility = View.VISIBLE
        }
    }

    override fun hideTipsDialog() {
        super.hideTipsDialog()
        // Both spinners are closed after a 500 ms delay.
        refreshLayout.finishRefresh(500)
        refreshLayout.finishLoadMore(500)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_group)
        refreshLayout = findViewById(R.id.pull_refresh_layout)
        stickyListHeadersListView = findViewById(R.id.list_view)

        empty_layout = findViewById(R.id.empty_layout)
        dialog_tv = findViewById(R.id.dialog_tv)

        service_group_footer = getString(R.string.service_group_footer)
        service_list = getString(R.string.service_list)
        init()
        afterViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add menu is shown unless the extra is false; an intent without the extra also gets
        // it.
        if (intent.getBooleanExtra(EXTRA_ENABLE_SUBSCRIPT, true)) {
            menuInflater.inflate(R.menu.service_add, menu)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        SystemUtil.hideSoftInput(this)
    }

    /**
     * Delivered on a background thread; ADD, DELETE and REFRESH all reload the whole list from the
     * database.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceSubscribeChangeEvent) {
        when (event.action) {
            ServiceSubscribeChangeEvent.Action.ADD -> handleDataLocal()
            ServiceSubscribeChangeEvent.Action.DELETE -> handleDataLocal()
            ServiceSubscribeChangeEvent.Action.REFRESH -> handleDataLocal()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SubscribeRefreshFailEvent) {
        // A failed remote refresh only ends the spinner; the list keeps its last local data.
        hideTipsDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ServiceDisableEvent) {
        // Scans the adapter's items for the first entry whose sid matches the disabled service,
        // then removes that position.
        val list = adapter.items
        val count = list.size
        val sid = event.serviceInfo.sid
        var match = -1
        for (i in 0..count - 1) {
            val info = list[i] as ServiceInfo
            if (sid == info.sid) {
                match = i
                break
            }
        }
        adapter!!.removeAt(match)
        adapter!!.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            toAddServiceNoPage()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun toAddServiceNoPage() {
        val intent = Intent(this, ServiceAddActivity::class.java)
        startActivity(intent)
    }

    /**
     * Logs errors from the local load; the list and the spinners are left as they are.
     */
    private object ThrowableLogger : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            MLog.e(throwable)
        }
    }

    companion object {

        /**
         * Boolean extra that decides whether onCreateOptionsMenu inflates the add menu.
         */
        const val EXTRA_ENABLE_SUBSCRIPT = "enableSubscript"

        /**
         * 启动ServiceGroupActivity
         */
        fun start(context: Context, enableSubscript: Boolean) {
            // enableSubscript travels as EXTRA_ENABLE_SUBSCRIPT and controls the add menu on the
            // new screen.
            val intent = Intent(context, ServiceGroupActivity::class.java)
            intent.putExtra(EXTRA_ENABLE_SUBSCRIPT, enableSubscript)
            context.startActivity(intent)
        }
    }

}
