package app.tinker

object TinkerPatchConstants {
    // TinkerPatch 日志的 tag
    const val patchListenerTag = "Tinker.PatchListener"

    // maxPatchSize 单位是bytes
    const val maxPatchSize = (60 * 1024 * 1024).toLong()
}
