/*
 * Shows the signed-in user's chat sessions in a swipeable RecyclerView with pull-to-refresh, and
 * opens the matching screen when a row is tapped. In onViewCreated a SessionLoader is built for
 * this fragment's aidType and pushes each loaded list through the handleListBeforeNotify and
 * initWelcomeMessage hooks into V5SessionAdapter, which HeaderAdapter wraps with a one-line tip
 * header. Read marking goes through updateReadState, which works on background pools and then
 * calls the session manager's notifyChanged so the loader can deliver a new list. A row's option
 * action enters a multi-select mode that adds a header and a bottom bar to the host activity;
 * multiDone or the back key leaves it.
 */
package com.drarezo.session.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import app.common.util.NumberUtils
import app.im.manager.ChatManagerAccessor
import app.im.manager.SessionManagerAccessor
import app.im.manager.SidManagerAccessor

import butterknife.BindView
import butterknife.ButterKnife

import com.drarezo.base.annotation.McAspect
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.SessionLoaderListener
import com.drarezo.im.api.loader.SessionLoader
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.SessionFilterType
import com.drarezo.im.api.type.SidType
import com.drarezo.im.core.ImSessionCore
import com.drarezo.log.MLog
import com.drarezo.me.events.HeadChangeEvent
import com.drarezo.session.activity.GroupNoticeActivity
import com.drarezo.session.activity.V5AidActivity
import com.drarezo.session.adapter.V5SessionAdapter
import com.drarezo.session.bean.V5SessionBean
import com.drarezo.session.bean.V5SessionOperation
import com.daimajia.swipe.SwipeLayout
import com.drarezo.session.chat.V5ChatActivity
import com.drarezo.session.events.SessionHasReadEvent
import com.drarezo.session.utils.V5SessionLayoutManager
import com.drarezo.session.widget.SessionRefreshHeader
import com.drarezo.util.NetworkUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.McEmptyLayout
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader
import com.branoro.ConnectApplication
import com.branoro.adapter.HeaderAdapter
import com.branoro.commonui.event.SessionUpdateReadEvent
import com.branoro.events.RecModeChangeEvent
import com.branoro.events.TimeZoneChangeEvent
import com.branoro.fragment.McBaseFragment
import com.branoro.serviceno.ServiceChatActivity
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent
import com.branoro.utils.AppUtil
import com.branoro.wrap.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.sql.SQLException
import java.util.concurrent.Callable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class V5SessionFragment :McBaseFragment() {
    companion object {
        /**
         * Argument key for the aid type; onCreate reads it with a default of 0, and the value is
         * then used for loading, filtering, the header text and the chat mode.
         */
        const val EXTRA_AID_TYPE = "aid_type"
    }

    @BindView(R.id.recycle_view)
    lateinit var recyclerView:RecyclerView
    @BindView(R.id.pull_refresh_layout)
    lateinit var refreshLayout :SmartRefreshLayout


    /**
     * Set in onViewCreated; filter reads its builder's filterType, so filter must not run before
     * the view is created.
     */
    lateinit var sessionLoader: SessionLoader


    /**
     * Set in onViewCreated and used as the RecyclerView's layout manager.
     */
    lateinit var layoutManager: V5SessionLayoutManager

    /**
     * Holds the session rows; created in onViewCreated before createHeaderAdapter, which calls its
     * setHeaderCount.
     */
    lateinit var adapter: V5SessionAdapter
    lateinit var headerAdapter: HeaderAdapter
    var aidType = 0
    /**
     * True between handleMultiCheck and multiDone; onBackPressed checks it so Back leaves
     * multi-select instead of leaving the screen.
     */
    var isMultiMode = false
    override fun onBackPressed(): Boolean {
        if (isMultiMode) {
            multiDone()
            return true
        }
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read here but not used anywhere else in this class.
        mcPullRelease = resources.getString(R.string.mc_pull_release)

        if (arguments != null) {
            // A missing key or missing arguments both leave aidType at 0.
            aidType = arguments!!.getInt(EXTRA_AID_TYPE, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)
        ButterKnife.bind(this, view)
        return view
    }


    /**
     * Becomes false in onResume and true in onStop, so it also reads true between onStart and
     * onResume after an earlier stop.
     */
    var isStop = false

    fun isStopState(): Boolean {
        return isStop
    }

    private fun getLayoutRes(): Int {
        return R.layout.fragment_session
    }

    lateinit var mcPullRelease: String
    override fun onResume() {
        super.onResume()
        isStop = false
    }

    override fun onStop() {
        super.onStop()
        isStop = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Swiped-open rows are closed when the fragment is hidden. The pager hides it once before
        // its view (and adapter, set in onViewCreated) exists.
        if (!isVisibleToUser && this::adapter.isInitialized) {
            adapter.closeAllItems()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SessionUpdateReadEvent) {
        // Runs on an EventBus background thread. It marks one sid as read for the current lastName
        // on the session pool; only after that succeeds does it ask the session manager to notify,
        // and errors are only logged.
        Observable.just(event.sid)
            .doOnNext(Consumer<String> {
                ChatManagerAccessor.getChatManager().hasMineRead(it, ConnectApplication.getInstance().lastName, false)
            })
            .subscribeOn(AppUtil.sessionPool())
            .subscribe(Consumer { SessionManagerAccessor.getSessionManager().notifyChanged() },
                Consumer { MLog.e(it) })
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RecModeChangeEvent) {
        // Only asks the session manager to notify; the new list arrives through the loader's
        // listener.
        SessionManagerAccessor.getSessionManager().notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TimeZoneChangeEvent) {
        // Rebinds every row without reloading, so the shown values are redrawn with the new time
        // zone.
        adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SessionHasReadEvent) {
        // With no session the call passes an empty vararg, which takes the mark-all-read branch of
        // updateReadState.
        if (event.session == null) {
            updateReadState(event.isCheckNetwork)
        } else {
            updateReadState(event.isCheckNetwork, event.session!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event:HeadChangeEvent){
        adapter.notifyDataSetChanged()
    }

    /** The service accounts' titles are known (ServiceBean.getServiceNoName): their rows bind again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ServiceSubscribeChangeEvent) {
        if (event.action == ServiceSubscribeChangeEvent.Action.REFRESH) {
            adapter.notifyDataSetChanged()
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before createHeaderAdapter runs below, because that method sets
        // its header count.
        adapter = V5SessionAdapter(aidType)
        layoutManager = V5SessionLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        refreshLayout.setEnableOverScrollBounce(false)
        refreshLayout.setEnableOverScrollDrag(false)
        // Uses the open refreshHeader property, so a subclass can supply its own header.
        refreshLayout.setRefreshHeader(refreshHeader)
        headerAdapter = createHeaderAdapter()
        recyclerView.adapter = headerAdapter
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // The refresh only triggers a reload. A SessionRefreshHeader is left to finish the
                // refresh on its own; any other header, such as the default McPullRefreshHeader,
                // is closed after 300 ms.
                SessionManagerAccessor.getSessionManager().notifyChanged()
                if (refreshLayout.refreshHeader !is SessionRefreshHeader) {
                    refreshLayout.finishRefresh(300)
                }
            }


        })

        adapter.operation.onItemClickListener = object : V5SessionOperation.OnItemClickListener { override fun invoke(session: IMSession, position: Int) {
            //如果adapter设置了openItems，说明有的列表项拉开了，点击列表项时先关闭拉开的列表
            if (adapter.openItems.isEmpty() || adapter.openItems.contains(-1)) {
                onItemClick(session)
            } else {
                for (openLayout in adapter.openLayouts) {
                    openLayout.close(true)
                }
            }
        } }

        adapter.operation.clearUnReadListener = object : V5SessionOperation.ClearUnReadListener { override fun invoke(session: IMSession) {
            updateReadState(true, session)
        } }

        adapter.operation.onOptionClickListener = object : V5SessionOperation.OnOptionClickListener { override fun invoke(swipe: SwipeLayout, deleteView: View, session: IMSession, position: Int) {
            // Every option action on a row enters multi-select; the swipe layout, view, session
            // and position it receives are not used.
            handleMultiCheck()
        } }

        // Binds the empty-state view to the list and adapter with a 40 dp top padding and the
        // no-session tip and drawable.
        McEmptyLayout.bindTarget(recyclerView)!!
            .bindAdapter(adapter)
            .padding(0, SizeUtils.dp2px(context!!, 40f), 0, 0)!!
            .requestShowTargetView()!!
            .setStateAppearance(
                0,
                R.string.p_session_no_session_tip,
                R.drawable.mc_ic_empty_layout_no_session
            )
        // The loader runs on the session pool and is tied to this fragment's lifecycle. onPrepare
        // and onFinished apply the same steps to the list: the subclass hook, the welcome hook,
        // then submitList.
        sessionLoader = SessionLoader.builder(view.context)
            .aidType(aidType)
            .filterType(SessionFilterType.ALL)
            .scheduler(AppUtil.sessionPool())
            .listener(object : SessionLoaderListener {
                override fun onPrepare(list: List<IMSession>) {
                    handleListBeforeNotify(list)
                    initWelcomeMessage(list)
                    adapter!!.submitList(list)
                }

                override fun onFinished(id: Int, list: List<IMSession>) {
                    handleListBeforeNotify(list)
                    initWelcomeMessage(list)
                    adapter!!.submitList(list)
                }

                override fun onReset(id: Int) {
                }

            })
            .build(lifecycle)
        // After the loader is registered, an unread change notification is triggered.
        MIMClient.registerSessionLoader(sessionLoader)
        ImSessionCore.lazyInstance.notifyUnreadChanged()
    }

    /**
     * Runs on every list before it is submitted; it does nothing here and subclasses can override
     * it.
     */
    open fun handleListBeforeNotify(list: List<IMSession>) {}

    /**
     * Returns true when the session does not match the loader's filter type or this fragment's aid type.
     */
    fun filter(session: IMSession): Boolean {
        // Resolves the session's SidType the same way onItemClick does, using the cross-domain
        // appkey and the client's own appkey.
        val sidManager = SidManagerAccessor.getSidManager()
        val appkey = sidManager.getCrossDomainAppkey(session.sid)
        val myAppkey = MIMClient.getAppKey()
        val sidType = sidManager.getType(session.sid, appkey, myAppkey)
        val filtered = when (sessionLoader.builder.filterType) {
            SessionFilterType.UNREAD -> session.unread <= 0
            SessionFilterType.SERVICE_NO -> sidType != SidType.SERVICE_NO
            SessionFilterType.GROUP -> sidType != SidType.GROUPCHAT
            else -> false
        }
        // Example: with filterType ALL, a session whose aidType is 1 is filtered out of a fragment
        // whose aidType is 0, even though the when expression gave false.
        return filtered || session.aidType != aidType
    }

    // Hook for @McAspect
    @McAspect
    private fun initWelcomeMessage(list: List<IMSession>) {
    }

    open fun createHeaderAdapter(): HeaderAdapter {
        val inflater = LayoutInflater.from(context)
        val headerView = inflater.inflate(R.layout.mc_aid_tips_top, recyclerView, false) as TextView

        // aidType 2 gets the service-number aid tip and 1 gets the group aid tip; any other value
        // keeps the layout's own text.
        when (aidType) {
            2 -> {
                headerView.setText(R.string.session_sn_aid_tips)
            }
            1 -> {
                headerView.setText(R.string.session_group_aid_tips)
            }
            else -> {
            }
        }
        // Tells the inner adapter that one header row comes before its items.
        adapter.setHeaderCount(1)
        return HeaderAdapter(headerView, adapter)
    }

    private fun handleMultiCheck() {
        // Hides the tip header and turns off swiping while rows are being selected.
        headerAdapter!!.setHeaderVisible(false)
        adapter!!.operation.swipeEnabled = false
        val viewGroup = activity?.findViewById<FrameLayout>(R.id.main)
        var headView: View?
        val titleLayout = activity?.findViewById<ViewGroup>(R.id.title_layout)
        headView = titleLayout?.findViewById(R.id.session_action_more_header)
        var bottomView: View?
        bottomView = viewGroup?.findViewById(R.id.session_action_mode_bottom)

        val cancelListener = View.OnClickListener {
            multiDone()
        }
        // The bar is inflated into the activity's R.id.main frame the first time, pinned to the
        // bottom, and after that only shown again. The header action bar is handled the same way
        // inside title_layout.
        if (bottomView == null) {
            bottomView =
                layoutInflater.inflate(R.layout.p_session_session_action_bottom_bar, viewGroup, false)
            val params = bottomView!!.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM
            viewGroup!!.addView(bottomView, params)
        } else {
            bottomView!!.visibility = View.VISIBLE
        }

        if (headView == null) {
            val headerLayout =
                layoutInflater.inflate(R.layout.p_session_session_action_header, titleLayout, true)
            headerLayout.findViewById<View>(R.id.action_cancel)!!
                .setOnClickListener(cancelListener)
        } else {
            headView!!.visibility = View.VISIBLE
        }
        val selectAll = bottomView.findViewById<CheckBox>(R.id.action_select)!!
        selectAll.setOnClickListener {
            // Selects all when nothing or only part is selected, otherwise clears. Example: with
            // itemCount 5, selecting 3 gives checkAll(true) and selecting 5 gives checkAll(false).
            adapter!!.operation.checkAll(adapter!!.operation.selectedSessions.isEmpty() || adapter!!.operation.selectedSessions.size < adapter!!.itemCount)
        }

        val remark = bottomView.findViewById<Button>(R.id.action_remark)!!
        remark.setOnClickListener {
            // The button is marked selected only when the selection contains unread messages, see
            // the listener below. Marking read here skips the network check, and the selection is
            // cleared afterwards.
            if (remark.isSelected) {
                updateReadState(false, *adapter!!.operation.selectedSessions.toTypedArray())
                adapter!!.operation.checkAll(false)
            }
        }

        val actionDelete = bottomView.findViewById<Button>(R.id.action_delete)!!
        actionDelete.setOnClickListener {
            // Deletion happens only while the button is marked selected, which is when at least
            // one session is checked.
            if (actionDelete.isSelected) {
                adapter!!.deleteSelected()
            }
        }

        // Resets the bar each time multi-select begins, because a bar reused from an earlier round
        // keeps its old state.
        selectAll.setText(R.string.p_session_select_all)
        selectAll.isChecked = false
        remark.isSelected = false
        actionDelete.isSelected = false
        adapter!!.operation.multiCheckListener = object : V5SessionOperation.MultiCheckListener { override fun onMultiCheckChanged(selectedSessions: HashSet<IMSession>, unRead: Int) {
            if (!selectedSessions.isEmpty()) {
                actionDelete.isSelected = true
            } else {
                remark.isSelected = false
                actionDelete.isSelected = false
            }
            if (unRead > 0) {
                remark.isSelected = true
            }
            // The comparison uses adapter.itemCount, so the select-all box is ticked and its label
            // changes only when that many sessions are checked.
            if (selectedSessions.size == adapter!!.itemCount) {
                selectAll.isChecked = true
                selectAll.setText(R.string.p_session_unselect_all)
            } else {
                selectAll.isChecked = false
                selectAll.setText(R.string.p_session_select_all)
            }
        } }

        isMultiMode = true
        adapter!!.operation.changeMultiCheckMode(true)
    }

    /**
     * Expects the header and bottom bar that handleMultiCheck added, looked up under R.id.main;
     * each lookup uses !!, so calling this before multi-select has been shown throws.
     */
    private fun multiDone() {
        val viewGroup = activity!!.findViewById<FrameLayout>(R.id.main)!!
        val headView = viewGroup.findViewById<View>(R.id.session_action_more_header)!!
        headView.visibility = View.GONE
        val bottomView = viewGroup.findViewById<View>(R.id.session_action_mode_bottom)!!
        bottomView.visibility = View.GONE
        val selectAll = bottomView.findViewById<CheckBox>(R.id.action_select)!!
        selectAll.isChecked = false
        headerAdapter!!.setHeaderVisible(true)
        adapter!!.operation.changeMultiCheckMode(false)
        refreshLayout!!.setEnableRefresh(true)
        isMultiMode = false
    }

    /**
     * 点击每一项消息项时回调此方法
     */
    @Throws(SQLException::class)
    private fun onItemClick(session: IMSession) {
        val sidManager = SidManagerAccessor.getSidManager()
        val appkey = sidManager.getCrossDomainAppkey(session.sid)
        val myAppkey = MIMClient.getAppKey()
        val sidType = sidManager.getType(session.sid, appkey, myAppkey)

        if (sidType != null) {
            when (sidType) {
                SidType.CONTACT, SidType.GROUPCHAT, SidType.FILE_TRANSFER -> {
                    // Chats opened from an aid fragment, where aidType is not 0, use mode 2;
                    // otherwise they use mode 0.
                    val needFaq = if (aidType == 0) 0 else 2

                    V5ChatActivity.intent(activity)
                        .sid(session.sid)
                        .mode(needFaq)
                        .name(session.name)
                        .unread(session.unread)
                        .otherUnread(V5SessionBean.getInstance().unReads - session.unread)
                        .uid(session.uid)
                        .start()
                }
                SidType.SERVICE_NO -> {
                    // Service chats receive the sid parsed as an int under the "sid" extra.
                    val who = NumberUtils.toInt(session.sid)
                    val intent = Intent(activity, ServiceChatActivity::class.java)
                    intent.putExtra("sid", who)
                    startActivity(intent)
                }
                SidType.GROUP_NOTICE -> GroupNoticeActivity.intent(activity)
                    .setSid(session.sid)
                    .setSessionUnreads(V5SessionBean.getInstance().unReads - session.unread)
                    .start()
                SidType.SN_AID -> {
                    val intent = Intent(activity, V5AidActivity::class.java)
                    // The type extra 2 is the same aidType value that selects the service-number
                    // tip in createHeaderAdapter; GROUP_AID below passes 1.
                    intent.putExtra("type", 2)
                    startActivity(intent)
                }
                SidType.GROUP_AID -> {
                    val intent = Intent(activity, V5AidActivity::class.java)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
                else -> ToastUtils.showShort(context!!, R.string.mc_chat_unknown_type)
            }
        } else {
            ToastUtils.showShort(context!!, R.string.mc_chat_unknown_type)
        }

        // Aid entries are not marked read on open. Every other case is, including the unknown-type
        // and null cases that only show a toast.
        if (sidType != SidType.SN_AID && sidType != SidType.GROUP_AID) {
            updateReadState(false, session)
        }
    }

    private fun updateReadState(checkNetwork: Boolean, vararg sessions: IMSession) {
        // When offline, the user sees a tip and the list is still asked to notify, so rows are
        // drawn again from the stored state without any change.
        if (checkNetwork && !NetworkUtils.isConnected(context!!)) {
            showTips(3, getString(R.string.p_session_session_read_no_network_tip))
            SessionManagerAccessor.getSessionManager().notifyChanged()
            return
        }

        if (sessions.isNotEmpty()) {
            // Marks each given session read, one after another through concatMap on the session
            // pool. The chain is disposed at ON_DESTROY, and doFinally triggers the list update
            // after success, error or dispose.
            Observable.fromIterable(sessions.toList())
                .subscribeOn(AppUtil.sessionPool())
                .concatMap(Function<IMSession, ObservableSource<out Boolean>> {
                    return@Function Observable.fromCallable(
                        ChatManagerAccessor.getChatManager().hasMineRead(it.sid, ConnectApplication.getInstance().lastName))
                })
                .toList()
                .compose(bindUntilEvent<List<Boolean>>(Lifecycle.Event.ON_DESTROY))
                .doOnDispose(Action { MLog.v("on dispose") })
                .doFinally(Action {
                    SessionManagerAccessor.getSessionManager().notifyChanged()
                })
                .subscribe({}, Consumer<Throwable> { MLog.e(it) })
        } else {
            // With no sessions given, everything is marked read through V5SessionBean on the app
            // pool, and the list is notified. This is the path used by a SessionHasReadEvent that
            // has no session.
            Observable.fromCallable(Callable {
                V5SessionBean.getInstance().markReadAndNotify()
                SessionManagerAccessor.getSessionManager().notifyChanged()
                return@Callable Unit
            })
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle<Unit>())
                .subscribe({}, Consumer { MLog.e(it) })
        }
    }

    /**
     * Each read builds a new McPullRefreshHeader; subclasses can override it, and a
     * SessionRefreshHeader is left to end its own refresh.
     */
    open val refreshHeader: RefreshHeader
        get() = McPullRefreshHeader(context)
}
