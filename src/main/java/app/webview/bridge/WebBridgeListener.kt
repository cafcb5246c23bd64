package app.webview.bridge

import android.content.Context
import android.webkit.WebView

/**
 * Contract for a WebView bridge: initialize, attach to a WebView, then exchange messages and
 * errors.
 */
interface WebBridgeListener {

    /**
     * WebBridge初始化
     * @param context 上下文
     * @param argument 传递过来的参数
     */
    fun initialize(context: Context,
                   argument: Map<String, String?>)
    /**
     * 将Bridge绑定到WebView
     */
    fun attachWebView(webView: WebView)

    /**
     * 设置动作回调
     */
    fun setCallback(callback: ActionCallback?)

    /**
     * 接收消息
     */
    fun onMessage(message: String)

    /**
     * 错误回调
     */
    fun onError(error: Throwable)
}
