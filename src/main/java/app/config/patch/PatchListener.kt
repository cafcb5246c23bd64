package app.config.patch

/** What the hot-fix engine tells about a patch: a message, a patch file received, installed, rolled back. */
interface PatchListener {
    fun onPatchMessage(msg: String)

    fun onPatchReceived(patchFileUrl: String)

    fun onPatchInstalled(msg: String)

    fun onPatchRollback()
}
