package app.update.ui

import com.google.gson.JsonObject
import com.drarezo.log.MLog
import com.drarezo.mop.api.MopSdk

interface HotfixReporter {
    /**
     * Any failure, Throwable included, is logged and swallowed, so reporting never disrupts the
     * caller. A null hotfixVersion is added as JSON null.
     */
    fun reportHotfixVersion(action: String, hotfixVersion: String?) {
        try {
            val json = JsonObject()
            json.addProperty("topic", "app_action")
            json.addProperty("action_type", action)
            json.addProperty("app_hotfix_version", hotfixVersion)
            MopSdk.getInstance().onCustomReport(json.toString())
        } catch (e: Throwable) {
            MLog.e("report hotfix error: $e")
        }
    }
}
