package com.drarezo.ccs.fragment

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference
import app.display.ActivityTracker
import app.network.signal.PermissionDialogQueue
import com.drarezo.log.MLog

/**
 * Manage the priority of permission dialogs. Dispatch the dialogue in the order of priority.
 */
object PermissionDialogManager {

    /**
     * The queue is bound to whichever activity is current on use and rebound when that activity
     * changes; that activity must be a FragmentActivity or the cast throws.
     */
    private var boundActivity: WeakReference<FragmentActivity>? = null
    private var boundChain: PermissionDialogQueue? = null
    private val dialogChain: PermissionDialogQueue
        get() {
            val activity = ActivityTracker.currentActivity() as FragmentActivity
            val chain = boundChain
            if (chain != null && boundActivity?.get() === activity) {
                return chain
            }
            return PermissionDialogQueue.forActivity(activity).also {
                boundChain = it
                boundActivity = WeakReference(activity)
            }
        }
    private var suppressed: Boolean = false
    private var chainActive: Boolean = false
    private var pendingRequest: Int = -1
    var dialogIds: HashSet<Int>? = null


    fun enqueue(dialog: PermissionDialogQueue.DialogTask, priority: Int = Int.MAX_VALUE) {
        dialogChain.enqueueWithPriority(dialog, priority)
    }

    /**
     * Returns true when the id was already registered. While dialogIds is null nothing is recorded
     * and this always returns false.
     */
    @Synchronized fun registerId(id: Int): Boolean {
        dialogIds?.apply {
            if (contains(id)) {
                return true
            } else {
                add(id)
            }
        }
        return false
    }

    fun isSuppressed(): Boolean {
        return suppressed
    }

    /**
     * 触发队列分发Dialog
     */
    fun startChain(pendingRequest: Int) {
        // Only one dispatch runs at a time; further calls are ignored until reset() clears
        // chainActive.
        if (!chainActive) {
            dialogChain.dispatchNext()
            // Tasks still queued after dispatching keep the chain active and remember the request;
            // an empty queue leaves it inactive.
            if (dialogChain.size() > 0) {
                chainActive = true
                this.pendingRequest = pendingRequest
            } else {
                this.pendingRequest = -1
            }
        }
    }

    /**
     * Remove the id of dialog which has been disposed.
     */
    fun removeId(id: Int) {
        dialogIds?.apply {
            if (contains(id)) {
                dialogIds?.remove(id)
                MLog.i("remove====${id}")
            }
        }
    }

    /**
     * Invoke the method while the pending Dialog sent.
     */
    fun reset() {
        pendingRequest = -1
        chainActive = false
    }

    /**
     * Add the id of dialog when dialog was showing.
     */
    fun addId(id: Int) {
        // Created on first use, which also switches registerId() from always-false to real
        // tracking.
        if (null == dialogIds) {
            dialogIds = HashSet()
        }
        dialogIds?.add(id)
    }

    fun setSuppressed(set: Boolean) {
        suppressed = set
    }

    fun suppress() {
        suppressed = true
    }

    /** The same object, under the name the location tracking uses. */
    val instance: PermissionDialogManager
        get() = this

    /** Ends the dialog chain (the permission it asked for was refused). */
    fun dismissDialog() {
        reset()
    }
}
