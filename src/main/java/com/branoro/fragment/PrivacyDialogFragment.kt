/*
 * Shows the privacy consent dialog, which cannot be cancelled. Its body is built as link text and
 * its disagree button is relabelled to say the user will exit. start stores the callback in a
 * static slot and then creates an instance. During construction the instance copies that slot into
 * mStartCallBack. The agree and disagree listeners read the static slot at click time. onDestroy
 * clears the slot only if it still holds the callback captured at construction, so a newer start
 * call's callback survives. Window sizing, the fallback show and the tracking overrides work the
 * same way as in the location prompt.
 */
package com.branoro.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.branoro.commonui.util.ScreenUtil
import com.branoro.connect.R
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import app.network.signal.TextColorHelper

import kotlin.jvm.JvmStatic

/**
 * 隐私弹框提示
 */
class PrivacyDialogFragment : DialogFragment() {

    companion object {
        /**
         * One static slot is shared by all instances and by both privacy listeners.
         */
        private var mCallBack: PrivacyDialogCallBack? = null
        fun getCallBack(): PrivacyDialogCallBack? {
            return mCallBack
        }

        fun setCallBack(mCallBack: PrivacyDialogCallBack?) {
            PrivacyDialogFragment.mCallBack = mCallBack
        }

        /**
         * 显示同意/拒绝 弹框
         * @param fragmentManager FragmentManager
         * @param callBack PrivacyDialogCallBack?
         */
        @JvmStatic
        fun start(fragmentManager: FragmentManager, callBack: PrivacyDialogCallBack?) {
            // This has to run before the constructor, because mStartCallBack copies the slot
            // during construction. Reversing the order would make the instance capture the
            // previous callback.
            setCallBack(callBack)
            val fragment = PrivacyDialogFragment()
            fragment.show(fragmentManager, PrivacyDialogFragment::class.java.simpleName)
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.fragment_privacy_dialog, null)

        val dialog = AlertDialog.Builder(context!!)
            .setView(layout)
            .create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The ?.run skips this step if tv_protocol is missing. Otherwise the view receives the
        // message string, a colour resource and the flag true.
        layout.findViewById<TextView>(R.id.tv_protocol)
            ?.run {
                TextColorHelper.applyLinkText(
                    this,
                    this@PrivacyDialogFragment.resources.getString(R.string.privacy_dialog_tips_disagree_message),
                    com.branoro.wrap.R.color.lm_blue4a,
                    true
                )
            }
        layout.findViewById<View>(R.id.tvAgree)
            ?.setOnClickListener(PrivacyAgreeListener(dialog))
        // The shared layout's disagree label is replaced here. !! throws if the view is missing.
        layout.findViewById<TextView>(R.id.tvDisagree)!!.setText(R.string.disagree_and_exit)
        layout.findViewById<View>(R.id.tvDisagree)!!
            .setOnClickListener(PrivacyDisagreeListener(dialog))
        return dialog
    }


    override fun onStart() {
        super.onStart()
        // This is applied again on the fragment so the shown dialog also stays non-cancelable.
        isCancelable = false
        val params = dialog?.window?.attributes
        // The width is set to ScreenUtil.dip2px(context, 280F). The height keeps its current
        // value.
        params?.width = ScreenUtil.dip2px(context, 280F)
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // If this throws, for example after state has been saved, the fallback commits while
            // allowing state loss.
            super.show(manager, tag)
        } catch (e: Exception) {
            val fragmentTransaction = manager.beginTransaction()
            fragmentTransaction.add(this, tag)
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    @NBSInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @NBSInstrumented
    override fun onPause() {
        super.onPause()
        // Like the other tracking overrides, this calls super before reporting to
        // FragmentTrackHelper.
        FragmentTrackHelper.trackFragmentPause(this)
    }

    /**
     * The property initializer runs during construction, so this records whatever callback start
     * had stored just before.
     */
    private val mStartCallBack = mCallBack

    override fun onDestroy() {
        super.onDestroy()
        // The comparison is by identity. For example, after start(A) and then start(B), destroying
        // the first dialog finds B in the slot, not A, and leaves it in place.
        if (mCallBack === mStartCallBack) {
            setCallBack(null)
        }
    }

    @NBSInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @NBSInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    /**
     * The caller of start implements this. Both methods are called only after the dialog has been
     * dismissed.
     */
    interface PrivacyDialogCallBack {
        fun onAgress()
        fun onDisAgress()
    }


}
