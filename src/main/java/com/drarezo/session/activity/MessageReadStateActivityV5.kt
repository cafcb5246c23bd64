/*
 * Shows which recipients of one message have read it and which have not, as two ViewPager tabs
 * that each hold a RecyclerView. onCreate sets the layout and calls afterView, which builds the
 * pages, links the TabLayout, reads msgId from the intent extras and starts loadMessageState. That
 * load queries the message on an io thread and turns its id and app-key lists into entry strings
 * stored in mReadList and mUnreadList. It then hands the message to ReadStateConsumer on the main
 * thread, which refreshes the tabs and adapters. A registered message listener repeats the load
 * whenever this message's read status changes.
 */
package com.drarezo.session.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.drarezo.contacts.activity.V5VCardActivity
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.MessageListener
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.impl.SidManagerImpl
import com.drarezo.session.adapter.MessageReadAdapterV5
import com.drarezo.util.SizeUtils
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.commonui.CommonApplication
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import app.im.manager.MessageManagerAccessor
import app.core.common.util.IdListParser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@NBSInstrumented
class MessageReadStateActivityV5 : McBaseActivity() {
    /**
     * Holds exactly two pages, index 0 unread and index 1 read. It must be built before the pager
     * adapter is set, because that adapter indexes into it.
     */
    lateinit var recyclerViews: List<RecyclerView>
    lateinit var unreadAdapter: MessageReadAdapterV5
    lateinit var readAdapter: MessageReadAdapterV5

    /**
     * Filled by loadMessageState on the io thread and read by ReadStateConsumer on the main
     * thread. It starts empty, so the tab titles show a count of 0 until the first load finishes.
     */
    var mUnreadList: List<String> = emptyList()
    var mReadList: List<String> = emptyList()

    /**
     * Comes from the "msgId" extra and falls back to an empty string when the extras or the key
     * are missing. Incoming read-status changes are matched against it.
     */
    var msgId: String? = null

    private fun afterView() {
        // Must run first, because instantiateItem and destroyItem below read recyclerViews.
        this.initRecyclerViews()
        val viewPager = findViewById<ViewPager>(R.id.pager)!!
        viewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
            override fun getCount(): Int = 2
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(recyclerViews.get(position))
            override fun getPageTitle(position: Int): CharSequence? = getReadStateTitle(position)
            // Adds the prebuilt RecyclerView and returns it as the page key. That is why
            // isViewFromObject can compare the view with the key directly.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(recyclerViews.get(position))
                return recyclerViews.get(position)
            }
        }
       this.findViewById<TabLayout>(R.id.tab_layout)!!.setupWithViewPager(this.findViewById<ViewPager>(R.id.pager)!!)
        // Posted so the margin change runs after the tab views exist and carry layout params.
        findViewById<TabLayout>(R.id.tab_layout)!!.post {
            findViewById<TabLayout>(R.id.tab_layout)!!.reduceMarginsInTabs( SizeUtils.dp2px(this, 50f))
        }
        val bundle = intent?.extras
        msgId = bundle?.getString("msgId") ?: ""
        if (TextUtils.isEmpty(msgId)) {
            ToastUtils.showShort(this, R.string.msg_exist)
            finish()
        }
        loadMessageState(msgId!!)
    }


    /**
     * Title 0 is the unread string formatted with mUnreadList.size, and title 1 is the read string
     * formatted with mReadList.size. They only refresh when the pager adapter is notified after a
     * load.
     */
    private fun getReadStateTitle(position: Int): String =when(position){
        0 -> CommonApplication.getApp().getString(R.string.unread, mUnreadList.size)
        1 -> CommonApplication.getApp().getString(R.string.readed, mReadList.size)
        else -> ""
    }


    /**
     * Each page gets its own adapter. A click passes the item's first two elements to toVCard as
     * the jid and the app key.
     */
    private fun initRecyclerViews(){
        recyclerViews = listOf(RecyclerView(this).apply {
            unreadAdapter = MessageReadAdapterV5().apply {
                listener = { _, item -> toVCard(item[0], item[1]) }
            }
            adapter = unreadAdapter
            layoutManager = LinearLayoutManager(this@MessageReadStateActivityV5)
        }, RecyclerView(this).apply {
            readAdapter = MessageReadAdapterV5().apply {
                listener = { _, item -> toVCard(item[0], item[1]) }
            }
            adapter = readAdapter
            layoutManager = LinearLayoutManager(this@MessageReadStateActivityV5)
        })
    }

    private fun loadMessageState(messageId: String) {
        // The query and parsing run on an io thread. Results are delivered on the main thread
        // because ReadStateConsumer updates views, and errors go to ErrorConsumer before reaching
        // the subscriber.
        Observable.just(messageId)
            .map {
                // If queryByMid returns null, map emits null, which RxJava 2 turns into a
                // NullPointerException error. The consumer is then not called.
                MessageManagerAccessor.getMessageManager().queryByMid(messageId)?.apply {
                    val atIds = IdListParser.parse(this.atIds)
                    val atAppKeys = IdListParser.parse(atAppkeys)
                    val readIds = IdListParser.parse(this.readIds)
                    val readAppKeys = IdListParser.parse(readAppkeys)
                    // Each entry is "<id><sid delimiter><appkey>", falling back to the client's app key
                    val atJids = arrayListOf<String>().apply {
                        // Pairs ids and app keys by position. For example, atIds [u1, u2] with
                        // atAppKeys [k1] gives u1 plus delimiter plus k1, and u2 plus delimiter
                        // plus the client app key.
                        atIds.forEachIndexed { index, id ->
                            add("$id${SidManagerImpl.getSidDelimiter()}${
                                if (index in 0..atAppKeys.lastIndex)
                                    atAppKeys[index]
                                else
                                    MIMClient.getAppKey()
                            }")
                        }
                    }
                    val readList = arrayListOf<String>().apply {
                        readIds.forEachIndexed { index, id ->
                            add("$id${SidManagerImpl.getSidDelimiter()}${
                                if (index in 0..readAppKeys.lastIndex)
                                    readAppKeys[index]
                                else
                                    MIMClient.getAppKey()
                            }")
                        }
                    }
                    // Both lists are assigned inside map, before the message is emitted, so
                    // ReadStateConsumer always reads the lists from this load.
                    mReadList = readList
                    // minus removes every mention entry that also appears in the read list, and
                    // both id and app key must match. For example, mentions [a, b] minus read [a]
                    // leaves [b].
                    mUnreadList =  atJids.minus(mReadList)
                }
            }
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(ErrorConsumer.errorHandler)
            .subscribe(ReadStateConsumer(this))
    }

    /**
     * A member extension, so it can only be called with this activity in scope, as
     * ReduceMarginsRunnable does. Child 0 of the TabLayout is treated as the strip holding the tab
     * views. Each tab with margin params loses its padding and gets marginOffset on both sides.
     */
    fun TabLayout.reduceMarginsInTabs(marginOffset: Int) {
        val tabStrip = getChildAt(0)
        if (tabStrip is ViewGroup) {
            for (i in 0 until tabStrip.childCount) {
                val tabView = tabStrip.getChildAt(i)
                if (tabView.layoutParams is ViewGroup.MarginLayoutParams) {
                    tabView.setPadding(0, 0, 0, 0)
                    (tabView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = marginOffset
                    (tabView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = marginOffset
                }
            }
            // Required because the margins were changed in place on existing layout params without
            // reassigning them.
            requestLayout()
        }
    }

    /**
     * Opens V5VCardActivity with the entry's id under "uid" and its app key under "appkey".
     */
    private fun toVCard(jid: String, appkey: String) {
        val intent = Intent(context, V5VCardActivity::class.java)
        intent.putExtra("uid", jid)
        intent.putExtra("appkey", appkey)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The begin and end instrumentation calls bracket the whole creation, including afterView
        // and the listener registration.
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_state_v5)
        afterView()
        // Registered against the activity lifecycle. It reloads only when the changed message's
        // mid equals a non-empty msgId.
        MIMClient.registerListener(lifecycle,object: MessageListener {
            override fun readStatusChange(message: IMMessage?) {
               if(TextUtils.equals(message?.mid,msgId) && !TextUtils.isEmpty(msgId)){
                   loadMessageState(msgId!!)
               }
            }
        }
        )
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()

    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()

    }

    override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()

    }

    /**
     * Stop is reported before super.onStop, with no matching end call.
     */
    override fun onStop() {
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
