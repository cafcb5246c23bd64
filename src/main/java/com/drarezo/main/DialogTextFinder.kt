/*
 * Maps a tips-dialog delegate to the TextView with id dialog_tip inside the activity's dialog, so
 * the update-progress pipeline can rewrite its text. The delegate argument is not read; the
 * activity's own dialogDelegate is cast instead, and that cast holds because TipsDialogFilter runs
 * first in that pipeline.
 */
package com.drarezo.main

import android.view.View
import android.widget.TextView
import com.drarezo.base.BaseActivity
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.widget.dialog.McTipsDialogDelegate
import io.reactivex.functions.Function

class DialogTextFinder(private val activity: BaseActivity<*>) : Function<TipsDialogDelegate, TextView> {
    override fun apply(delegate: TipsDialogDelegate) = findDialogTextView(delegate)

    private fun findDialogTextView(delegate: TipsDialogDelegate): TextView {
        val dialogDelegate = activity.dialogDelegate as McTipsDialogDelegate
        return dialogDelegate.dialog.findViewById<View>(com.branoro.news.R.id.dialog_tip) as TextView
    }
}
