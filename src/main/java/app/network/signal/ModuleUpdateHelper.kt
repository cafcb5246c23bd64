package app.network.signal

import com.branoro.map.sdk.model.ModuleInfo

/** Whether a module's newer version is to be offered: the platform marks it with its upgrade flag. */
object ModuleUpdateHelper {
    @JvmStatic
    fun needsUpdate(moduleInfo: ModuleInfo): Boolean = moduleInfo.isUpgrade
}
