/*
 * Rx predicate that passes only an McTipsDialogDelegate, so DialogTextFinder's cast and view
 * lookup run on the expected dialog type.
 */
package com.drarezo.main

import com.drarezo.base.TipsDialogDelegate
import com.drarezo.widget.dialog.McTipsDialogDelegate
import io.reactivex.functions.Predicate

object TipsDialogFilter : Predicate<TipsDialogDelegate> {
    override fun test(delegate: TipsDialogDelegate) = isTipsDialogMc(delegate)

    private fun isTipsDialogMc(delegate: TipsDialogDelegate) = delegate is McTipsDialogDelegate
}
