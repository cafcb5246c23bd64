package com.drarezo.session.bean

import android.content.Context
import android.view.View
import androidx.transition.AutoTransition
import com.daimajia.swipe.SwipeLayout
import com.drarezo.base.annotation.McAspect
import com.drarezo.im.api.model.IMSession
import com.drarezo.session.adapter.V5SessionAdapter
import com.drarezo.session.adapter.holder.V5SessionAdapterHolder
import com.drarezo.util.SizeUtils
import com.drarezo.widget.badge.Badge
import com.branoro.utils.AppUtil
import com.branoro.wrap.R

import com.jakewharton.rxbinding2.view.RxView

import app.im.manager.SessionManagerAccessor

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.sql.SQLException
import java.util.concurrent.TimeUnit

/**
 * 行为相关逻辑处理：置顶，删除会话等等
 */
class V5SessionOperation(var adapter: V5SessionAdapter) {

    var multiCheckMode = false
    var allChecked = false
    var selectedSessions = HashSet<IMSession>()

    var swipeEnabled = true

    lateinit var onItemClickListener:OnItemClickListener
    lateinit var multiCheckListener:MultiCheckListener
    lateinit var onOptionClickListener:OnOptionClickListener
    lateinit var clearUnReadListener: ClearUnReadListener

    fun changeMultiCheckMode(enabled:Boolean){
        multiCheckMode = enabled
        allChecked = false
        selectedSessions.clear()

        // Rows cannot be swiped while in multi-check mode. setListeners reads this value on each
        // bind.
        swipeEnabled = !enabled

        adapter.run {
            // The non-null payload makes every row a partial-update bind rather than a full
            // rebind.
            notifyItemRangeChanged(0, itemCount,0)
        }
    }

    fun checkAll(checked:Boolean){
        if(multiCheckMode) {
            allChecked = checked
            if (!allChecked) {
                selectedSessions.clear()
                multiCheckListener.onMultiCheckChanged(selectedSessions, 0)
            } else {
                // Selecting all adds every adapter session. Because it is a HashSet, adding one
                // again creates no duplicate, and unread is the sum over adapter.sessions.
                var unRead = 0
                adapter.sessions.forEach {
                    selectedSessions.add(it)
                    unRead += it.unread
                }
                multiCheckListener.onMultiCheckChanged(selectedSessions, unRead)
            }
            adapter.notifyItemRangeChanged(0, adapter.itemCount, 0)
        }
    }

    private fun deleteSession(session: IMSession) {
        // The delete and then notifyChanged both run on the session pool, since there is no
        // observeOn before subscribe.
        Flowable.just(session).doOnNext(DeleteSessionConsumer).subscribeOn(AppUtil.sessionPool()).subscribe(RefreshConsumer)
    }

    fun setListeners(holder: V5SessionAdapterHolder, session: IMSession, position: Int){

        // A row shows as checked when select-all is on, even if it is not in selectedSessions.
        holder.getCheckBox().isChecked = allChecked || selectedSessions.contains(session)

        //设置是否允许滑动
        holder.getSwipeLayout().isSwipeEnabled = swipeEnabled
        if (multiCheckMode) {
            holder.getCheckboxWrapper().visibility = View.VISIBLE
            // Shifts the row 33dp to make room for the checkbox wrapper.
            holder.getItemLayout().translationX = SizeUtils.dp2px(holder.itemView.context, 33f).toFloat()
        } else {
            holder.getCheckboxWrapper().visibility = View.GONE
            holder.getItemLayout().translationX = 0f
        }

        RxView.clicks(holder.getSurfaceLayout())
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // In multi-check mode a row tap becomes a checkbox click, which runs the
                    // checkbox handler below.
                    if (multiCheckMode) {
                        holder.getCheckBox().performClick()
                    } else {
                        onItemClickListener.invoke(session, position)
                    }
                }.subscribe()

        RxView.clicks(holder.getCheckBox())
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // By this point the click has already toggled isChecked. The unread total is
                    // summed again over the whole set, so the count stays correct after removals.
                    if (holder.getCheckBox().isChecked) {
                        selectedSessions.add(session)
                    } else {
                        selectedSessions.remove(session)
                    }
                    var unRead = 0
                    selectedSessions.forEach { item ->
                        unRead += item.unread
                    }
                    multiCheckListener.onMultiCheckChanged(selectedSessions, unRead)
                }.subscribe()

        RxView.clicks(holder.getDeleteView())
                .filter {
                    canDelete(session, holder.itemView.context)
                }
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    holder.getDeleteView().run {
                        // Delete takes two taps. The first tap, while the view is narrower than
                        // its parent, widens it to fill the parent, and the confirm text is set in
                        // the resume callback. A second tap on the full-width view deletes.
                        if (width < (parent as View).width) {
                            holder.getBottomLayout()?.run {
                                fillParent(holder.getDeleteView(), AutoTransition().addListener(object : androidx.transition.Transition.TransitionListener {
                                    override fun onTransitionPause(transition: androidx.transition.Transition) {

                                    }

                                    override fun onTransitionResume(transition: androidx.transition.Transition) {
                                        holder.getDeleteView().setText(com.branoro.connect.R.string.p_session_confirm_delete)
                                    }

                                    override fun onTransitionStart(transition: androidx.transition.Transition) {

                                    }

                                    override fun onTransitionEnd(transition: androidx.transition.Transition) {

                                    }

                                    override fun onTransitionCancel(transition: androidx.transition.Transition) {

                                    }

                                }))
                            }
                        } else {
                            val sessionList = adapter.sessions
                            val openedPosition = adapter.openedPosition
                            // The delete goes ahead only when this row is at or after
                            // adapter.openedPosition. Otherwise the tap does nothing.
                            if (holder.adapterPosition - openedPosition >= 0) {
                                adapter.swipeItemManager.closeAllItems()

                                // The label and layout are reset before the delete because the
                                // holder will be rebound to another session.
                                holder.getDeleteView().setText(R.string.delete)
                                holder.getBottomLayout()?.run {
                                    restore()
                                }
                                deleteSession(session)
                            }
                        }
                    }
                }
                .subscribe()

        // The top toggle runs before observeOn, so only closeAllItems is guaranteed to run on the
        // main thread.
        RxView.clicks(holder.getStickyTopView())
                .filter{canToggleTop(session, holder.itemView.context)}
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext(ToggleTopConsumer(session))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    adapter.run {
                        swipeItemManager.closeAllItems()
                    }
                }

        RxView.clicks(holder.getSelectView())
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    adapter.swipeItemManager.closeAllItems()
                    onOptionClickListener.invoke(holder.getSwipeLayout(), holder.getDeleteView(), session, position)
                }
                .subscribe()

        // setListeners runs on every bind. The tag makes sure the swipe listener is added only
        // once per SwipeLayout rather than stacking a new one on each rebind.
        if (holder.getSwipeLayout().getTag(com.branoro.news.R.id.tag1) == null) {
            val listener = SwipeStateListener(holder)
            holder.getSwipeLayout().setTag(com.branoro.news.R.id.tag1, listener)
            holder.getSwipeLayout().addSwipeListener(listener)
        }

        holder.setDragStateListener(Badge.OnDragStateChangedListener { state, _, _ ->
            // 5: 角标拖拽清除成功
            if (state == 5) {
                // Unread is cleared on the adapter's copy found by sid, which may be null. The
                // listener is still called with the bound session.
                val s = adapter.findSession(session.sid)
                s?.unread = 0
                clearUnReadListener.invoke(session)
            }
        })
    }

    /**
     * Both checks in this class always return true, so the delete and top filters pass every
     * click.
     */
    @McAspect
    fun canDelete(session: IMSession, context: Context): Boolean {
        return true
    }

    @McAspect
    fun canToggleTop(session: IMSession, context: Context): Boolean {
        return true
    }

    class SwipeStateListener(private val holder: V5SessionAdapterHolder): SwipeLayout.SwipeListener{
        override fun onOpen(swipeLayout: SwipeLayout?) {

        }

        override fun onUpdate(swipeLayout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

        }

        override fun onStartClose(swipeLayout: SwipeLayout?) {

        }

        override fun onHandRelease(swipeLayout: SwipeLayout?, xvel: Float, yvel: Float) {

        }

        /**
         * Resets the label and bottom layout that the first delete tap changed. It pairs with save
         * in f.
         */
        override fun onClose(swipeLayout: SwipeLayout?) {
            holder.getDeleteView().setText(R.string.delete)
            holder.getBottomLayout()?.run {
                restore()
            }
        }

        override fun onStartOpen(swipeLayout: SwipeLayout?) {
            holder.getBottomLayout()?.run{
                save()
            }
        }

    }

    class ToggleTopConsumer(private val session: IMSession) : Consumer<Any?> {
        override fun accept(any: Any?) {
            // Flips isTop as read from the session captured when this row was bound.
            SessionManagerAccessor.getSessionManager().toggleTopSession(session.sid, !session.isTop)
        }

    }

    object RefreshConsumer : Consumer<IMSession?> {
        override fun accept(session: IMSession?) {
            SessionManagerAccessor.getSessionManager().notifyChanged()
        }
    }

    object DeleteSessionConsumer : Consumer<IMSession?> {
        @Throws(SQLException::class)
        override fun accept(session: IMSession?) {
            // Flowable.just never emits null, so the non-null assertion holds.
            SessionManagerAccessor.getSessionManager().delete(session!!.sid)
            V5SessionBean.getInstance().cleanupAidSessions()
        }

    }

    interface OnItemClickListener{
        @Throws(SQLException::class)
        fun invoke(session:IMSession, position:Int)
    }

    interface MultiCheckListener{
        fun onMultiCheckChanged(selectedSessions: HashSet<IMSession>, unRead:Int)
    }


    interface OnOptionClickListener{
        fun invoke(swipe: SwipeLayout, deleteView:View, session:IMSession, position:Int)
    }

    interface ClearUnReadListener{
        fun invoke(session:IMSession)
    }

}
