/*
 * Dialog button handler that only dismisses its dialog; used for the notifications-off prompt.
 */
package com.drarezo.main

import android.content.DialogInterface

object CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
