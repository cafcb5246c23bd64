/*
 * Button handler that only dismisses the dialog it belongs to; KickedAction uses it for OK.
 */
package com.drarezo.main

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
