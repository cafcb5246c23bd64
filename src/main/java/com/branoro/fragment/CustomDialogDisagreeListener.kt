/*
 * Handles the disagree button of the location prompt: it dismisses the dialog, then calls
 * onDisAgress on CustomDialogFragment's stored callback, if one is set, inside the NBS click
 * enter/exit pair.
 */
package com.branoro.fragment

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class CustomDialogDisagreeListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        NBSActionInstrumentation.onClickEventEnter(v)
        dialog.dismiss()
        val callBack = CustomDialogFragment.getCallBack()
        callBack?.onDisAgress()
        NBSActionInstrumentation.onClickEventExit()
    }
}
