/*
 * Dialog handler for the notifications-off prompt: it opens the app's installed-details settings
 * screen through AppUtil, then dismisses the dialog.
 */
package com.drarezo.main

import android.app.Activity
import android.content.DialogInterface
import com.branoro.utils.AppUtil

class SettingsClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        AppUtil.startInstalledAppDetailsActivity(activity)
        dialogInterface.dismiss()
    }
}
