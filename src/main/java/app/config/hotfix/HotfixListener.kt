package app.config.hotfix

/** What a patch did: told on the main thread. */
interface HotfixListener {
    fun onPatchSuccess(result: String)

    fun onPatchFailure(result: String)

    fun onPatchRollback()
}
