/*
 * Shows a non-dismissable-by-touch dialog asking for the floating-window permission. The positive
 * button hands the host activity to RomUtils.applyPermission and closes the dialog, while
 * cancelling finishes the host activity and its task.
 */
package com.drarezo.appbrand

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.drarezo.util.RomUtils
import com.branoro.connect.R

class AppBrandPermissionDialog : DialogFragment() {

    override fun onCancel(dialog: DialogInterface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.finishAndRemoveTask()
        } else {
            activity?.finishAffinity()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is detached, and the cast below needs a
        // FragmentActivity host.
        val alertDialog = AlertDialog.Builder(context!!)
            .setTitle(R.string.p_appbrand_request_float_window_permission_title)
            .setMessage(getString(R.string.p_appbrand_request_float_window_permission_description, getString(R.string.connect)))
            .setPositiveButton(R.string.p_appbrand_request_float_window_permission_granted) { dialog, _ ->
                RomUtils.applyPermission(activity as FragmentActivity)
                dialog.dismiss()
            }
            .create()
            .apply {
                // Touches outside the dialog do not cancel it, so onCancel runs only for a back
                // press.
                setCanceledOnTouchOutside(false)
            }
        return alertDialog
    }

}
