/*
 * Holds the key names used by the brand screens and tracks which of five numbered brand-screen
 * slots are in use. The slot states are one integer stored under TASK_STATE in an encrypted MMKV
 * store. Each slot has a bit 4 positions apart. getIdleAppBrandId finds a free slot name,
 * getAppBrandIndex turns a name into that slot's bit, and getAppBrandClass turns it into the class
 * to launch.
 */
package com.drarezo.appbrand

import com.drarezo.util.MMKVExtension

const val APP_BRAND_TAG = "AppBrandUI"
const val APP_BRAND_ID = "appBrandId"
const val NAME = "appBrandName"
const val ICON = "appBrandIcon"
const val RECENT_TASK_NAME = "recentTaskName"
const val URL = "appBrandUrl"
const val TASK_ID = "taskId"
const val EMP_ID = "empId"
const val FROM_FLOAT_BUTTON = "fromFloatButton"
const val FORCE_HIDE = "forceHide"
const val FLOAT_BUTTON_X = "locationX"
const val FLOAT_BUTTON_Y = "locationY"
const val TASK_STATE = "taskState"


fun getIdleAppBrandId(): String? {
    // A missing value reads as 0, so every slot counts as idle.
    val taskStatus: Int = MMKVExtension.mmkvWithIDcrypt(APP_BRAND_TAG, 2).getInt(TASK_STATE, 0)
    // Slot 1 is checked first, so the lowest-numbered free slot wins; for state 0x10000 bit 16 is
    // set and bit 12 is clear, giving "AppBrandUI2".
    return if (taskStatus shr 16 and 0x1 == 0) {
        "$APP_BRAND_TAG" + "1"
    } else if (taskStatus shr 12 and 0x1 == 0) {
        "$APP_BRAND_TAG" + "2"
    } else if (taskStatus shr 8 and 0x1 == 0) {
        "$APP_BRAND_TAG" + "3"
    } else if (taskStatus shr 4 and 0x1 == 0) {
        "$APP_BRAND_TAG" + "4"
    } else if (taskStatus shr 0 and 0x1 == 0) {
        "$APP_BRAND_TAG" + "5"
    } else {
        // All five bits are set, so there is no free slot.
        null
    }
}

//taskState(mmkv):从右往左以4位进行区分：最多同时存在5个AppBrandUI，即为该数字维持5个16进制位
// value:0000 0000 0000 0000 0000
// 0 : idle
// 1 : used
fun getAppBrandIndex(appBrandId: String): Int {
    // Only the last character is matched, and any name not ending in 1 to 4 gets slot 5's bit;
    // "AppBrandUI3" gives 1 shl 8 = 0x100.
    return when {
        appBrandId.endsWith("1", true) -> {
            1 shl 16
        }
        appBrandId.endsWith("2", true) -> {
            1 shl 12
        }
        appBrandId.endsWith("3", true) -> {
            1 shl 8
        }
        appBrandId.endsWith("4", true) -> {
            1 shl 4
        }
        else -> {
            1 shl 0
        }
    }
}

/**
 * This uses the same suffix rule as getAppBrandIndex, so a name's bit and its class refer to the
 * same slot.
 */
fun getAppBrandClass(appBrandId: String): Class<*> {
    return when {
        appBrandId.endsWith("1", true) -> {
            AppBrandUI1::class.java
        }
        appBrandId.endsWith("2", true) -> {
            AppBrandUI2::class.java
        }
        appBrandId.endsWith("3", true) -> {
            AppBrandUI3::class.java
        }
        appBrandId.endsWith("4", true) -> {
            AppBrandUI4::class.java
        }
        else -> {
            AppBrandUI5::class.java
        }
    }
}
