/*
 * Exposes a fixed platform name, always the text "Flutter".
 */
package app.platform

class PlatformInfo {
    val platform: String = "Flutter"
}
