/*
 * Click handler that does nothing; the reconnect dialog uses it for cancel.
 */
package com.drarezo.main

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        //do nothing
    }
}
