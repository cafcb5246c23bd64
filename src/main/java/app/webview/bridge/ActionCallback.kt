/*
 * Receives a result code with command, action and extras strings.
 */
package app.webview.bridge

interface ActionCallback {

    fun onResult(code: Int, command: String, action: String, extras: String)
}
