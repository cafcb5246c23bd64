package app.update

/**
 * Shared extra key; it holds the same string as pathExtraKey in the update UI file.
 */
object UpdateKeys {
    const val pathKey = "path"
}
