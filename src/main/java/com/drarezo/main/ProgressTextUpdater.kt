/*
 * Writes download progress into the tips dialog's TextView. A progress of -1 shows the text
 * without a percentage; any other value is formatted into the percent string, so 40 fills it with
 * 40. Both activity parameters only supply strings.
 */
package com.drarezo.main

import android.app.Activity
import android.widget.TextView
import com.drarezo.base.BaseActivity
import com.branoro.connect.R
import com.branoro.map.sdk.event.MdEvent
import io.reactivex.functions.Consumer

class ProgressTextUpdater(
        private val event: MdEvent.RefreshAppUpdateProgressEvent,
        private val baseActivity: BaseActivity<*>,
        private val activity: Activity) : Consumer<TextView> {
    override fun accept(t: TextView) = updateProgressText(t)

    private fun updateProgressText(textView: TextView) {
        if (event.progress == -1) {
            textView.text = baseActivity.getString(R.string.p_main_downloading_no_percent)
        } else {
            textView.text = activity.getString(R.string.p_main_downloading_percent, event.progress)
        }
    }
}
