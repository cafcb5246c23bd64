package com.drarezo.session.adapter

import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R
import com.branoro.glide.GlideUtil
import com.branoro.serviceno.bean.ServiceBean
import com.daimajia.swipe.SwipeLayout
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.SidType
import com.drarezo.session.adapter.holder.V5SessionAdapterHolder
import com.drarezo.session.bean.V5SessionOperation
import com.drarezo.session.utils.V5SessionItemCallback
import core.common.session.payload.SessionPayloadHelper
import com.branoro.utils.AppUtil
import app.common.util.NumberUtils
import app.im.manager.SidManagerAccessor
import io.reactivex.Flowable

/**
 * The rows of the session list (V5SessionFragment): one row per session of the given aid type,
 * with its name, last message, time, unread badge, mute and top marks. Lists arrive from the
 * SessionLoader through [submitList] and are diffed on a background thread.
 * Rows can be swiped open to show delete and top actions; [openItems] and [openLayouts] are
 * the rows open now, and [swipeItemManager] closes them.
 */
class V5SessionAdapter(val aidType: Int) : RecyclerView.Adapter<V5SessionAdapterHolder>() {

    private val differ = AsyncListDiffer(this, V5SessionItemCallback())

    val operation = V5SessionOperation(this)

    /** Rows of other adapters placed before this one in the merged list (the aid tips header). */
    private var headers = 0

    /** The adapter position of the row opened last, or -1. */
    var openedPosition = -1

    val openLayouts: MutableList<SwipeLayout> = ArrayList()

    val swipeItemManager = SwipeItemManager()

    inner class SwipeItemManager {
        fun closeAllItems() {
            for (layout in ArrayList(openLayouts)) {
                layout.close(true)
            }
            openLayouts.clear()
            openedPosition = -1
        }
    }

    val sessions: List<IMSession>
        get() = differ.currentList

    val headerCount: Int
        get() = headers

    fun setHeaderCount(count: Int) {
        headers = count
    }

    /** Adapter positions of the rows swiped open now; empty when none is. */
    val openItems: List<Int>
        get() = openLayouts.map { layout -> (layout.getTag(R.id.swipe) as? Int) ?: -1 }

    fun closeAllItems() {
        swipeItemManager.closeAllItems()
    }

    fun submitList(list: List<IMSession>) {
        differ.submitList(ArrayList(list))
    }

    fun findSession(sid: String?): IMSession? {
        return sessions.firstOrNull { TextUtils.equals(it.sid, sid) }
    }

    /** Deletes the sessions chosen in multi-select mode. */
    fun deleteSelected() {
        Flowable.fromIterable(ArrayList(operation.selectedSessions))
            .doOnNext(V5SessionOperation.DeleteSessionConsumer)
            .subscribeOn(AppUtil.sessionPool())
            .subscribe(V5SessionOperation.RefreshConsumer)
        operation.checkAll(false)
    }

    override fun getItemCount(): Int = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): V5SessionAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.p_session_session_item, parent, false)
        val holder = V5SessionAdapterHolder(view)
        holder.getSwipeLayout().addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onStartOpen(layout: SwipeLayout) {
                for (open in ArrayList(openLayouts)) {
                    if (open !== layout) open.close(true)
                }
            }

            override fun onOpen(layout: SwipeLayout) {
                if (!openLayouts.contains(layout)) openLayouts.add(layout)
                openedPosition = holder.adapterPosition
                layout.setTag(R.id.swipe, holder.adapterPosition)
            }

            override fun onStartClose(layout: SwipeLayout) {}

            override fun onClose(layout: SwipeLayout) {
                openLayouts.remove(layout)
                if (openLayouts.isEmpty()) openedPosition = -1
            }

            override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {}

            override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {}
        })
        return holder
    }

    override fun onBindViewHolder(holder: V5SessionAdapterHolder, position: Int) {
        val session = sessions[position]
        holder.resetContent()
        val sidManager = SidManagerAccessor.getSidManager()
        val sidType = sidManager.getType(session.sid, sidManager.getCrossDomainAppkey(session.sid), MIMClient.getAppKey())
        // a group notice's session has no name of its own: it is titled as the screen it opens
        val name = if (!TextUtils.isEmpty(session.name)) session.name else if (sidType == SidType.GROUP_NOTICE)
            holder.itemView.context.getString(R.string.p_session_group_notice) else session.sid
        // a service account's title comes from its record (the list binds again on its REFRESH)
        holder.getTitleView().text = if (sidType == SidType.SERVICE_NO) ServiceBean.getInstance().getServiceNoName(NumberUtils.toInt(session.sid), name) else name
        holder.getSubtitleView().text = subtitle(session)
        holder.getDateView().text = if (session.last > 0) DateUtils.getRelativeTimeSpanString(session.last) else null
        holder.getMuteView().visibility = if (session.isMute) View.VISIBLE else View.GONE
        holder.getStickyTopView().setText(if (session.isTop) R.string.p_session_cancel_top else R.string.p_session_set_top)
        holder.itemView.isActivated = session.isTop
        if (session.unread > 0) {
            holder.updateBadgeNumber(if (session.isMute) -1 else session.unread)
        } else {
            holder.hideBadge()
        }
        when (sidType) {
            SidType.CONTACT, SidType.FILE_TRANSFER -> GlideUtil.createContactHead(holder.getIconView(), session.uid)
            SidType.GROUPCHAT -> GlideUtil.loadGroupHead(holder.getIconView(), session.sid)
            SidType.SERVICE_NO -> GlideUtil.loadHeadFromUrl(holder.getIconView(), if (TextUtils.isEmpty(session.icon))
                ServiceBean.getInstance().getServiceNo(NumberUtils.toInt(session.sid))?.icon else session.icon)
            else -> GlideUtil.loadHeadFromUrl(holder.getIconView(), session.icon)
        }
        operation.setListeners(holder, session, position + headers)
    }

    override fun onBindViewHolder(holder: V5SessionAdapterHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty() || payloads.any { it !is Set<*> }) {
            onBindViewHolder(holder, position)
            return
        }
        val session = sessions[position]
        val changes = payloads.flatMap { it as Set<*> }.toSet()
        if (changes.contains(SessionPayloadHelper.NAME)) holder.getTitleView().text = session.name
        if (changes.contains(SessionPayloadHelper.MESSAGE) || changes.contains(SessionPayloadHelper.DRAFT) || changes.contains(SessionPayloadHelper.AT)) {
            holder.getSubtitleView().text = subtitle(session)
            holder.getDateView().text = if (session.last > 0) DateUtils.getRelativeTimeSpanString(session.last) else null
        }
        if (changes.contains(SessionPayloadHelper.UNREAD) || changes.contains(SessionPayloadHelper.MUTE)) {
            holder.getMuteView().visibility = if (session.isMute) View.VISIBLE else View.GONE
            if (session.unread > 0) holder.updateBadgeNumber(if (session.isMute) -1 else session.unread) else holder.hideBadge()
        }
        operation.setListeners(holder, session, position + headers)
    }

    private fun subtitle(session: IMSession): CharSequence? {
        if (!TextUtils.isEmpty(session.draft)) {
            return session.draft
        }
        return session.subTitle
    }
}
