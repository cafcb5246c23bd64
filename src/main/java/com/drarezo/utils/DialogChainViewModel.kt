/*
 * Gives each ViewModel scope one lazily created DialogChain, which is cleared in onCleared.
 */
package com.drarezo.utils

import androidx.lifecycle.ViewModel
import app.network.signal.DialogChain

class DialogChainViewModel : ViewModel() {

    val dialogChain: DialogChain by lazy { DialogChain() }

    override fun onCleared() {
        dialogChain.clear()
    }

}
