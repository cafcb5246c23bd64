/*
 * Holds one shared Cordova CallbackContext slot, which stays null until some caller assigns it.
 */
package com.branoro.web.bean

import org.apache.cordova.CallbackContext

object PluginCallBackBean {
 var callbackContext: CallbackContext? = null
}
