/*
 * Keeps an in-memory map of the user's other logged-in ports, keyed by host, and tells
 * OnlineStatusListener whether any remain. parseLoginResponse clears the map and refills it from
 * the login response's "loginPorts" array. parseLoginResponseState adds or removes ports according
 * to the pushed "state" field. Both go through parseLoginPorts, which skips android and ios ports
 * on login and then dispatches pcChange(hasLoginPorts()). The map is companion state shared by
 * every caller.
 */
package com.drarezo.im.core

import com.google.gson.JsonArray
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.network.ImResponse
import com.drarezo.im.utils.GsonHelper
import app.im.manager.LogManagerAccessor

class ImMultiPortLogin {
    companion object {
        const val STATE_LOGIN = 0
        const val STATE_LOGOUT = 1
        /**
         * Each value is the port's whole JSON text, and a repeated host replaces the earlier
         * entry.
         */
        private var loginPorts: MutableMap<String, String> = mutableMapOf()
        fun hasLoginPorts() = loginPorts.keys.isNotEmpty()
        private fun parseLoginPorts(state: Int, array: JsonArray) {
            try {
                array.forEach { portElement ->
                    val host = GsonHelper.getString(portElement.asJsonObject, "host")
                    // A state other than STATE_LOGIN or STATE_LOGOUT leaves the map untouched for
                    // that port.
                    when (state) {
                        STATE_LOGIN -> {
                            val os = GsonHelper.getString(portElement.asJsonObject, "os")
                            // The check ignores case, so "Android" or "IOS" is skipped too, while
                            // "windows" is stored.
                            when (os.lowercase()) {
                                "android", "ios" -> return@forEach
                                else -> loginPorts[host] = portElement.toString()
                            }
                        }

                        // Logout removes by host alone, whatever the os.
                        STATE_LOGOUT -> loginPorts.remove(host)
                    }
                }
            } catch (e: Exception) {
                LogManagerAccessor.getLogManager().e(e)
            }
            // This dispatch runs after the try, so listeners are told even when a bad element
            // stops the loop; ports handled before it stay in the map.
            ImListeners.newBuilder().type(OnlineStatusListener::class.java)
                .build().dispatch {
                    (it as OnlineStatusListener).pcChange(hasLoginPorts())
                }
        }

        fun parseLoginResponse(response: ImResponse) {
            try {
                // Clearing first makes the login response the full list of ports, not an addition
                // to the old one.
                clearLoginPorts()
                val data = response.data
                if (data != null) {
                    GsonHelper.getJsonArray(data, "loginPorts")?.also { portArray ->
                        parseLoginPorts(STATE_LOGIN, portArray)
                    }
                }
            } catch (e: Exception) {
                LogManagerAccessor.getLogManager().e("parseLoginResponse error pase response!")
            }
        }

        fun parseLoginResponseState(response: ImResponse) {
            try {
                val data = response.data
                if (data != null) {
                    val state = GsonHelper.getInt(data, "state")
                    GsonHelper.getJsonArray(data, "loginPorts")?.also { portArray ->
                        parseLoginPorts(state, portArray)
                    }
                }
            } catch (e: Exception) {
                LogManagerAccessor.getLogManager().e("parseLoginResponse error parse response!")
            }
        }

        fun clearLoginPorts() {
            loginPorts.clear()
        }
    }
}
