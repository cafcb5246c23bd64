/*
 * Holds the string constants exchanged with JavaScript for permission requests: the method name,
 * the argument keys, and group and permission values.
 */
package app.cordova.permission

/**
 * 权限与参数键常量定义。
 *
 * 包含：
 * - 方法名与入参键名（requestPermission、permissionGroup、permission 等）
 * - 权限分组常量（LOCATION、CAMERA、STORAGE 等）
 */
object PermissionKeys {
    // 方法名
    const val REQUEST_PERMISSION: String = "requestPermission"

    // 参数键名
    const val PERMISSION_GROUP_KEY: String = "permissionGroup"
    /**
     * Argument keys that the caller's JSON uses alongside the group key.
     */
    const val PERMISSION_KEY: String = "permission"
    const val TITLE_KEY: String = "title"
    const val CONTENT_KEY: String = "content"

    // 权限分组常量
    const val LOCATION: String = "LOCATION"
    const val CAMERA: String = "CAMERA"
    const val CALENDAR: String = "CALENDAR"
    const val CONTACTS: String = "CONTACTS"
    const val RECORD_AUDIO: String = "RECORD_AUDIO"
    const val STORAGE: String = "STORAGE"
    const val PHONE: String = "PHONE"
    const val INSTALL: String = "INSTALL"

    // 细分权限常量
    const val LOCATION_FOREGROUND: String = "LOCATION_FOREGROUND"
    /**
     * Finer values that narrow the location and storage groups above.
     */
    const val LOCATION_BACKGROUND: String = "LOCATION_BACKGROUND"
    const val READ_STORAGE: String = "READ_STORAGE"
    const val WRITE_STORAGE: String = "WRITE_STORAGE"
}
