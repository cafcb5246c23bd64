package app.lifecycle

/**
 * The Application must implement this, or LifecycleDispatcher delivers no events.
 */
interface AppLifecycleCallbacks {
    /**
     * 应用启动
     */
    fun onAppStartup()

    /**
     * 应用切至前台回调
     * @param activityName 切至前台的页面名
     * @param invisibleInterval 应用在后台的时间
     */
    fun onAppForeground(activityName: String, invisibleInterval: Long)

    /**
     * 应用切至后台回调
     * @param activeInterval 应用在前台的时间
     */
    fun onAppBackground(activeInterval: Long)
}
