/*
 * Lets plugin fragments defer work until the fragment is attached, and adds a permission request
 * that points the user to settings after a lasting refusal. post runs a callback at once when the
 * fragment is added and queues it otherwise. onAttach drains the queue, and onDestroy drops
 * whatever is left.
 */
package com.branoro.web.plugin

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.drarezo.base.LifecycleFragment
import com.branoro.web.bean.PermissionSettingDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import java.util.LinkedList

/**
 * 底层fragment塞cordova callback
 */
abstract class PluginFragment : LifecycleFragment() {
    /**
     * The queue is filled with push and emptied with pop, both at the head, so queued callbacks
     * run in reverse order. Example: posting A and then B before attachment runs B first, then A.
     */
    var mCallbackQueue: LinkedList<() -> Unit> = LinkedList<() -> Unit>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //callback impl detach on destroy
        mCallbackQueue.let {
            while (!it.isEmpty()) {
                it.pop().invoke()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCallbackQueue.clear()
    }

    fun post(callback: () -> Unit) {
        if (!isAdded) {
            mCallbackQueue.push(callback)
        } else {
            callback.invoke()
        }
    }

    fun requestPermissions(vararg permissions: String): Observable<Boolean>? {
        return this.activity?.let { activity ->
            return RxPermissions(activity).request(*permissions).doOnNext { granted ->
                if (!granted) {
                    for (permission in permissions) {
                        // The settings dialog is shown only for the first permission that is still
                        // denied and has no rationale to show, and then the loop stops. The
                        // emitted granted value passes on unchanged.
                        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            this@PluginFragment.activity?.let { current ->
                                current.runOnUiThread {
                                    PermissionSettingDialog().showDialog((current as FragmentActivity).supportFragmentManager, permission)
                                }
                            }
                            return@doOnNext
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
