/*
 * Holds a lazily created PermissionDialogQueue whose lifetime follows this ViewModel's scope.
 */
package com.drarezo.utils

import androidx.lifecycle.ViewModel
import app.network.signal.PermissionDialogQueue

class PermissionDialogChainViewModel:ViewModel() {
    val dialogChain by lazy { PermissionDialogQueue() }

    override fun onCleared() {
    }
}
