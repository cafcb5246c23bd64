package com.drarezo.ccs.fragment

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/**
 * Gate for the dialogs shown once the first screen after start is up. While the login flow
 * decides where to go, ConnectAspect closes the gate; the screen that attaches (the main screen or
 * the module web screen, once) becomes the host of those dialogs when the gate is open.
 */
class StartupDialogManager {
    companion object {
        @Volatile
        private var canShow = true

        private var host: WeakReference<FragmentActivity>? = null

        @JvmStatic
        fun setCanShow(value: Boolean) {
            canShow = value
        }

        /** The attached screen, while dialogs may be shown and it is not finishing. */
        @JvmStatic
        fun host(): FragmentActivity? {
            val activity = host?.get() ?: return null
            return if (canShow && !activity.isFinishing) activity else null
        }

        @JvmStatic
        fun attach(activity: FragmentActivity) {
            host = WeakReference(activity)
        }
    }
}
