/*
 * Observer base for one store code's file config; when active, the store removes the listener
 * right after notifying it once.
 */
package app.sysconfig.filestore

import com.drarezo.sysconfig.SysFileConfigData

abstract class FileConfigListener {

    private var active: Boolean = false


    fun isActive(): Boolean = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    abstract fun getStoreCode(): String

    abstract fun onConfigUpdated(config: SysFileConfigData?)
}
