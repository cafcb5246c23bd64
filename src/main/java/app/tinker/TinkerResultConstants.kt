/*
 * Holds the TinkerResultService name as one shared string constant.
 */
package app.tinker

object TinkerResultConstants {
    const val tinkerResultServiceName = "TinkerResultService"
}
