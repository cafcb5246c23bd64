package app.config.hotfix

import java.io.File

/** The app's hot-fix engine (Tinker): installs downloaded patches and rolls them back. */
interface HotfixProcessor {
    /** The id of the patch now loaded, or null when none is. */
    fun getTinkerId(): String?

    fun init()

    fun isInstalled(): Boolean

    fun setHotfixListener(listener: HotfixListener)

    fun updatePatchEnabled(enable: Boolean)

    fun installPatch(patchFile: File)

    fun rollbackPatch()
}
