/*
 * Serializable switches that choose which device checks to run, plus a blacklist of package names.
 */
package com.pelnerex.ai.sdk.lib.antifake

import java.io.Serializable

class PhoneFakeCheckConfig : Serializable {
    var isChkRoot: Boolean = false

    val blackAppPackageNameList = mutableListOf<String>()
    var isChkHook: Boolean = false
    var isChkVirtualApp: Boolean = false

    var isForbidScreenShot: Boolean = false

    //开启了adb的开发者模式
    var isChkOpenAdb = false

    //系统进行过修改
    var isChkRomAttack: Boolean = false

    //是否在模拟器中运行
    var isChkEmulator: Boolean = false

    /**
     * True only when the blacklist is empty and every check flag is off; isForbidScreenShot is not
     * considered.
     */
    val isCloseFakeCheck: Boolean get() = !isChkRoot && blackAppPackageNameList.isEmpty() && !isChkHook && !isChkVirtualApp && !isChkOpenAdb && !isChkRomAttack && !isChkEmulator
}
