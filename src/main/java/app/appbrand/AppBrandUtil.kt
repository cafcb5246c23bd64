/*
 * Ties each of five AppBrandUI slots to an activity class and a bit in a stored taskState integer,
 * and finds a free slot. getFreeAppBrandName returns the first slot name whose bit is clear. Fed
 * back to getAppBrandClass or getAppBrandFlag, that name resolves to the same slot, because all
 * three check slots 1 to 5 in the same order.
 */
package app.appbrand

import com.drarezo.appbrand.AppBrandUI1
import com.drarezo.appbrand.AppBrandUI2
import com.drarezo.appbrand.AppBrandUI3
import com.drarezo.appbrand.AppBrandUI4
import com.drarezo.appbrand.AppBrandUI5
import com.drarezo.util.MMKVExtension

object AppBrandUtil {
    /**
     * Also serves as the MMKV store ID.
     */
    const val appBrandUiPrefix = "AppBrandUI"
    const val appBrandIconKey = "appBrandIcon"
    const val appBrandUrlKey = "appBrandUrl"
    const val appBrandIdKey = "appBrandId"
    const val taskStateKey = "taskState"
    const val recentTaskNameKey = "recentTaskName"
    const val empIdKey = "empId"
    const val locationXKey = "locationX"
    const val locationYKey = "locationY"
    const val taskIdKey = "taskId"
    const val fromFloatButtonKey = "fromFloatButton"
    const val appBrandNameKey = "appBrandName"
    const val forceHideKey = "forceHide"

    @JvmStatic
    fun getAppBrandClass(appBrandId: String): Class<*>{
        // The lowest of the digits 1 to 4 found anywhere in the ID wins, so AppBrandUI21 gives
        // slot 1; an ID with none of them, even an empty one, maps to AppBrandUI5.
        return when {
            appBrandId.contains('1', true) -> {
                AppBrandUI1::class.java
            }
            appBrandId.contains('2', true) -> {
                AppBrandUI2::class.java
            }
            appBrandId.contains('3', true) -> {
                AppBrandUI3::class.java
            }
            appBrandId.contains('4', true) -> {
                AppBrandUI4::class.java
            }
            else -> {
                AppBrandUI5::class.java
            }
        }
    }

    // 对应 taskState 中各 AppBrandUI 的占用位
    @JvmStatic
    fun getAppBrandFlag(appBrandId: String): Int{
        return when {
            appBrandId.contains('1', true) -> {
                0x10000
            }
            appBrandId.contains('2', true) -> {
                0x1000
            }
            appBrandId.contains('3', true) -> {
                0x100
            }
            appBrandId.contains('4', true) -> {
                0x10
            }
            else -> {
                0x1
            }
        }

    }

    @JvmStatic
    fun getFreeAppBrandName(): String? {
        val mmkv = MMKVExtension.mmkvWithIDcrypt(appBrandUiPrefix, 2)
        val taskState = mmkv.getInt(taskStateKey, 0)
        // The bits sit one hex digit apart; for example, taskState 0x11000 has slots 1 and 2 taken
        // and gives AppBrandUI3, and the result is null only when all five bits are set.
        return when {
            taskState and 0x10000 == 0 -> {
                appBrandUiPrefix + "1"
            }
            taskState and 0x1000 == 0 -> {
                appBrandUiPrefix + "2"
            }
            taskState and 0x100 == 0 -> {
                appBrandUiPrefix + "3"
            }
            taskState and 0x10 == 0 -> {
                appBrandUiPrefix + "4"
            }
            taskState and 0x1 == 0 -> {
                appBrandUiPrefix + "5"
            }
            else -> {
                null
            }
        }
    }
}
