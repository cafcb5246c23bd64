/*
 * Switches a chat screen between its normal look and a dark non-trace look by recoloring the
 * message list, toolbar, title texts, bottom bar, status bar and navigation button. It also hides
 * the voice button, rotates the more button and shows a dismissible tip over the list. All views
 * are looked up once in init, so the activity's layout must already be set when this helper is
 * built. The nonTraceEnabled flag decides which way toggleNonTraceMode goes, and tipClosed keeps
 * the tip from coming back once the user closes it. The helper registers itself with the activity
 * lifecycle, and clear() resets the mode flag on destroy.
 */
package com.drarezo.session.bean

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.drarezo.session.chat.V5ChatActivity
import com.drarezo.util.RotateUtil
import com.drarezo.util.ViewUtils
import com.branoro.connect.R

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * *隐身模式（无痕） 辅助类 用于操作无痕的界面
 *
 */
class V5NonTraceHelper(var activity: V5ChatActivity) : LifecycleObserver {

    /**
     * Cached in init and reused by every mode switch, so the styling code never searches the view
     * tree for these views again.
     */
    private lateinit var chatListLayout: FrameLayout
    private lateinit var bottomBar: LinearLayout
    private lateinit var voiceButton: AppCompatImageView
    private lateinit var moreButton: AppCompatImageView
    private lateinit var listView: RecyclerView

    /**
     * Stays null until non-trace mode is first entered; it is then inflated once and reused on
     * later entries.
     */
    private var tipLayout: LinearLayout? = null
    /**
     * Outside code can read this flag but cannot set it; only enterNonTraceMode, restoreChatMode
     * and clear change it.
     */
    var nonTraceEnabled = false
        private set

    private lateinit var context: Context
    /**
     * Set only by the tip's close click and never reset here, so after that showTipView keeps the
     * tip hidden for this helper's lifetime.
     */
    private var tipClosed = false

    init {
        // Each lookup uses !!, so a missing id throws at construction time rather than later
        // during a mode switch.
        val contextChatLayout = activity.findViewById<FrameLayout>(R.id.chat_list_layout)!!
        val contextBottomBar = activity.findViewById<LinearLayout>(R.id.chat_bottom_bar)!!
        val voiceButton = activity.findViewById<AppCompatImageView>(R.id.chat_bottom_voice_btn)!!
        val moreButton = activity.findViewById<AppCompatImageView>(R.id.chat_bottom_more_btn)!!
        val listView = activity.findViewById<RecyclerView>(R.id.chat_list_view)!!
        val context = activity.getContext()

        this.chatListLayout = contextChatLayout
        this.bottomBar = contextBottomBar
        this.voiceButton = voiceButton
        this.moreButton = moreButton
        this.listView = listView
        this.context = context


        // Needed so clear() is called when the activity reaches ON_DESTROY.
        activity.lifecycle.addObserver(this)
    }

    /**
     * 切换隐身（无痕）模式
     */
    fun toggleNonTraceMode() {
        // Example: starting from false, the first call enters non-trace mode and sets true, and
        // the next call restores normal mode.
        if (nonTraceEnabled) {
            restoreChatMode()
        } else {
            enterNonTraceMode()
        }
    }

    /**
     * 退出无痕模式
     *
     */
    fun exitNonTraceMode() {
        // Restores unconditionally, so calling it while already in normal mode still reapplies the
        // normal styling.
        restoreChatMode()
    }



    private fun enterNonTraceMode() {
        nonTraceEnabled = true

        // One color is shared by the list, toolbar, bottom bar and status bar so they read as one
        // dark surface.
        val bgColor = ContextCompat.getColor(context, R.color.p_session_non_trace_bg)

        listView.setBackgroundColor(bgColor)
        activity.getToolbar()!!.setBackgroundColor(bgColor)
        val tv_title = activity.findViewById<TextView>(activity.getToolbarTitleId())!!
        tv_title.setTextColor(Color.WHITE)
        val tv_subtitle = activity.findViewById<TextView>(activity.getToolbarSubtitleId())!!
        tv_subtitle.setTextColor(Color.WHITE)
        bottomBar.setBackgroundColor(bgColor)
        voiceButton.visibility = View.GONE
        // Mirrored by the 45 to 0 rotation in restoreChatMode; toggling keeps the two rotations
        // alternating.
        RotateUtil.rotate(moreButton, 0f, 45f)
        activity.setWindowLightStatusBar(false)
        activity.setStatusBarColor(bgColor)
        // mutate() gives this drawable its own state, so the white filter does not tint other
        // users of the same icon resource.
        val navigationBtnDrawable = activity.getNavigationIconDrawable().mutate()
        navigationBtnDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        // 返回按钮颜色
        val navigationButton =activity.getNavigationButton()
        if (null != navigationButton) {
            navigationButton.setTextColor(Color.WHITE)
            // 为返回按钮设置icon
            navigationButton.setCompoundDrawablesWithIntrinsicBounds(navigationBtnDrawable, null, null, null)
        }

        // Replaces the normal selector; restoreChatMode sets the selector back.
        moreButton.setImageResource(R.drawable.p_session_chat_bottom_more_btn_pressed)

        activity.hidePanelAndKeyboard()

        showTipView()
    }

    private fun restoreChatMode() {
        nonTraceEnabled = false

        // Transparent lets the list and bottom bar show what is behind them again, while the
        // toolbar and status bar are set to plain white.
        val bgColor = ContextCompat.getColor(context, android.R.color.transparent)

        voiceButton.visibility = View.VISIBLE
        bottomBar.setBackgroundColor(bgColor)
        activity.getToolbar()!!.setBackgroundColor(Color.WHITE)
        val tv_title = activity.findViewById<TextView>(activity.getToolbarTitleId())!!
        tv_title.setTextColor(Color.BLACK)
        val tv_subtitle = activity.findViewById<TextView>(activity.getToolbarSubtitleId())!!
        tv_subtitle.setTextColor(Color.BLACK)
        listView.setBackgroundColor(bgColor)
        RotateUtil.rotate(moreButton, 45f, 0f)
        activity.setWindowLightStatusBar(true)
        activity.setStatusBarColor(Color.WHITE)
        // 返回按钮颜色
        val navigationButton =activity.getNavigationButton()
        if (null != navigationButton) {
            // The icon is reloaded from resources instead of clearing the filter set in
            // enterNonTraceMode.
            navigationButton.setTextColor(Color.BLACK)
            // 为返回按钮设置icon
            navigationButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.app_navigation_btn
                ), null, null, null
            )
        }

        moreButton.setImageResource (R.drawable.p_session_chat_bottom_more_btn_selector)

        activity.hidePanelAndKeyboard()

        hideTipView()
    }

    private fun showTipView() {
        // Once the user has closed the tip, entering the mode again only keeps it hidden.
        if (tipClosed) {
            hideTipView()
            return
        }

        if (null == tipLayout) {
            // The parent is passed so the root gets layout params from chatListLayout, but
            // attachToRoot is false, so the view is added explicitly on the next line.
            tipLayout = LayoutInflater.from(context).inflate(R.layout.view_non_trace_tip, chatListLayout, false) as LinearLayout
            chatListLayout.addView(tipLayout)
            tipLayout?.run {
                val closeView = findViewById<View>(R.id.non_trace_close)!!
                RxView.clicks(closeView)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            tipClosed = true
                            // Removes the view from the layout but keeps tipLayout set, so later
                            // show and hide calls only change a detached view's visibility.
                            chatListLayout.removeView(tipLayout)
                        }
                        .subscribe()

                ViewUtils.expandViewTouchDelegate(closeView, 10, 10, 15, 15)
            }
        }

        tipLayout?.run {
            visibility = View.VISIBLE
        }
    }

    private fun hideTipView() {
        tipLayout?.run {
            visibility = View.GONE
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        // Only resets the flag and hides the tip; the view colors are left as they are because the
        // activity is being destroyed.
        nonTraceEnabled = false
        hideTipView()
    }

}
