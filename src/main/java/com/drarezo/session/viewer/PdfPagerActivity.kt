/*
 * Shows a list of PDF documents as cards in a vertical RecyclerView, one card per URL from the
 * intent, and keeps a page counter and a document title in step with the last visible card.
 * onCreate sets up the adapter, a scroll listener and a data observer, then calls fetchData, which
 * fills urlArray and titleArray and passes the URLs to the adapter. The observer's onChanged
 * either refreshes the title directly or scrolls back to the first card so the listener fires. A
 * "forward" extra adds a text action that posts an ActionEvent and closes the screen, and a
 * "title" extra replaces the counter with a fixed styled title. refreshAccess wraps the list's
 * parent in a watermark when UserAppAccess reports the document watermark.
 */
package com.drarezo.session.viewer

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.WaterMarkBuilder
import com.drarezo.base.annotation.McAspect
import com.drarezo.muc.api.MucSdk
import com.branoro.activity.McBaseActivity
import com.branoro.bean.UserAppAccess
import com.branoro.connect.R
import com.branoro.web.events.ActionEvent
import com.branoro.widget.watermark.WaterContainer
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import kotlinx.android.synthetic.main.p_session_activity_pdf_pager.*
import org.greenrobot.eventbus.EventBus

/**
 * pdf阅读，支持分页显示,使用RecycleView实现。
 * PDF为卡片模式，支持上下滑动
 */

@NBSInstrumented
open class PdfPagerActivity : McBaseActivity(), UserAppAccess.Observer {
    /**
     * Assigned in onCreate before anything reads it, which onConfigurationChanged relies on.
     */
    lateinit var mAdapter: PdfListAdapter
    var urlArray: Array<out String>? = null
    /**
     * Titles are shown only when this array has the same length as urlArray; otherwise the title
     * line is hidden.
     */
    var titleArray: Array<out String>? = null
    private var mOnScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Set in onCreateOptionsMenu once a non-empty "title" extra arrives; after that, scrolling no
     * longer overwrites the toolbar with the page counter.
     */
    private var isNewShowPdf: Boolean = false

    companion object {
        const val TITLE_ARRAY = "titleArray"
        const val URL_ARRAY = "urlArray"
    }

    override fun getNavigationIconDrawable(): Drawable {
        val navigationIconDrawable = super.getNavigationIconDrawable()
        val color = resources.getColor(R.color.p_session_navigation_bg)
        navigationIconDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        return navigationIconDrawable
    }

    /**
     * Open so subclasses can supply another watermark; the default is a text mark built from the
     * current user's uid and name.
     */
    open fun getWaterDrawable(): Drawable = WaterContainer.getDefaultDrawable(context,
            WaterMarkBuilder.buildTextWaterMark(context,
                    MucSdk.uid(), MucSdk.curUserInfo().getName()))

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes newConfig as the payload so the adapter rebinds every card for the new
        // configuration; with no items the range is empty.
        mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_session_activity_pdf_pager)
        val layoutManager = LinearLayoutManager(this)
        mAdapter = PdfListAdapter(this)
        recycle_view.adapter = mAdapter
        recycle_view.layoutManager = layoutManager

        mOnScrollListener = object : RecyclerView.OnScrollListener() {
            var lastPosition = -1
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!isNewShowPdf)
                    updateTitle()
            }

            fun updateTitle() {
                // Uses the last visible card, so when two cards share the screen the lower one
                // counts: with positions 1 and 2 visible and 5 URLs, the toolbar reads "3/5".
                val pos = layoutManager.findLastVisibleItemPosition()
                // A null titleArray counts as size 0, so nothing updates at all, not even the
                // counter, unless pos is inside titleArray.
                if (pos > -1 && pos != lastPosition && pos < (titleArray?.size
                                ?: 0)) {
                    with(lastPosition) { setToolbarTitle(((pos + 1).toString() + "/" + urlArray!!.size)) }
                    // A length mismatch between the two arrays yields null here, which hides the
                    // title view below.
                    document_title.text = titleArray.takeIf {
                        it?.size == urlArray?.size
                    }?.getOrNull(pos)
                    document_title.visibility = if (document_title.text.isNullOrEmpty())
                        View.GONE else View.VISIBLE
                }
            }
        }

        // Registered before the data observer, which calls this listener directly.
        recycle_view.addOnScrollListener(mOnScrollListener!!)

        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // At the top no scroll event would follow, so the listener is called with zero
                // deltas; otherwise scrolling to 0 triggers onScrolled itself.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    mOnScrollListener?.onScrolled(recycle_view, 0, 0)
                } else {
                    layoutManager.scrollToPosition(0)
                }
            }
        })
        UserAppAccess.addObserver(lifecycle, this)
        // Runs last so any change notification from setData finds the adapter, listener and
        // observer already in place.
        fetchData()
    }

    /**
     * Open so subclasses can load data another way; either intent array may be null.
     */
    open fun fetchData() {
        titleArray = intent.getStringArrayExtra(TITLE_ARRAY)
        urlArray = intent.getStringArrayExtra(URL_ARRAY)
        mAdapter.setData(urlArray)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        var forward: String? = ""
        if (intent != null && intent.hasExtra("forward")) {
            forward = intent.getStringExtra("forward")
            navigationButton
            if (intent.hasExtra("title")) {
                val title = intent.getStringExtra("title")
                if (!TextUtils.isEmpty(title)) {
                    isNewShowPdf = true
                    val toolbarTXT = toolbar?.findViewById<TextView>(toolbarTitleId)
                    toolbarTXT?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                    toolbarTXT?.text = title
                    toolbarTXT?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    toolbarTXT?.setTextColor(resources.getColor(R.color.setting_face_protocol_color))
                }
            }
            // getStringExtra can return null, in which case the default menu is used.
            if (forward != null && menu != null) {
                return getActionBarLayout(menu, forward)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Replaces the first item of busi_customers_list with a TextView showing forward; an empty
     * forward falls back to the default menu.
     */
    @McAspect
    fun getActionBarLayout(menu: Menu, forward: String): Boolean {
        if (!TextUtils.isEmpty(forward)) {
            this.menuInflater.inflate(R.menu.busi_customers_list, menu)
            val item = menu.getItem(0)
            val textView = TextView(this)
            textView.setTextColor(resources.getColor(R.color.setting_face_protocol_color))
            textView.text = forward
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            item.actionView = textView
            // Right padding of 40 raw pixels, not dp.
            textView.setPadding(0, 0, 40, 0)
            textView.setOnClickListener {
                // The event is posted before the screen finishes.
                EventBus.getDefault().post(ActionEvent())
                finish()
            }
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun refreshAccess() {
        if (UserAppAccess.hasDOCWaterMark()) {
            // Wraps the list's parent, so the watermark covers the whole list container.
            WaterContainer.wrap(recycle_view.parent as View, getWaterDrawable())
        }
    }


}
