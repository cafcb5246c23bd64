package com.pelnerex.ai.sdk.lib.antifake

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import java.io.File

/**
 * The device checks behind FakeCheck, each read from the device itself.
 */
object AntiFake {
    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su")
    private val hookClasses = listOf("de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS")

    fun check(context: Context, blackAppList: List<String>, extra: Any?): FakeResult {
        val pm = context.packageManager
        val blackApp = blackAppList.any {
            try {
                pm.getPackageInfo(it, 0); true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        val hooked = hookClasses.any {
            try {
                Class.forName(it); true
            } catch (e: Throwable) {
                false
            }
        }
        // A cloned app shares its process's uid with its host; a second user's apps run under another user id.
        val uid = Process.myUid()
        val virtual = (pm.getPackagesForUid(uid)?.size ?: 1) > 1 || uid / 100000 != 0
        val adb = Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
        val emulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk")
        return FakeResult(blackApp, suPaths.any { File(it).exists() }, hooked, virtual, adb, emulator)
    }
}
