/*
 * Handles clicks on the PC-online header by starting MuteAlertsActivity from the clicked view's
 * context. The transition call casts that context to Activity, so the header must live in an
 * activity.
 */
package com.drarezo.session.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.branoro.adapter.HeaderAdapter
import com.branoro.wrap.R

object MuteAlertsItemClickListener : HeaderAdapter.OnItemClickListener {
    /**
     * 打开PC登录时的消息提醒设置
     */
    override fun onItemClick(view: View) {
        view.let {
            val intent = Intent(it.context, MuteAlertsActivity::class.java)
            it.context.startActivity(intent)
            (it.context as Activity).overridePendingTransition(R.anim.matisse_slide_in_up, android.R.anim.fade_out)
        }
    }
}
