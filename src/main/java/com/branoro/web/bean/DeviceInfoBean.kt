/*
 * Lazily caches device identifiers taken from Build, DeviceUtils and TelephonyManager in private
 * nullable fields. Each field is filled on its first read and reused after that. A null result is
 * not cached, so a failed read is tried again on the next access. cpuInfo takes the value from the
 * first line of /proc/cpuinfo. deviceHash is never cached: each read builds a SHA-1 hex
 * fingerprint from Build fields and falls back to the model's hashCode when the digest cannot be
 * computed.
 */
package com.branoro.web.bean

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.branoro.commonui.util.DeviceUtils
import com.branoro.commonui.CommonApplication
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DeviceInfoBean {
    val manufacturer: String?
        get() {
            // 只需要赋值一次的变量
            if (null == manufacturerAlt) manufacturerAlt = Build.MANUFACTURER
            return manufacturerAlt
        }
    val model: String?
        get() {
            if (null == modelAlt) modelAlt = Build.MODEL
            return modelAlt
        }

    val androidId: String?
        get() {
            if (null == androidIdAlt) androidIdAlt = DeviceUtils.getAndroidID(
                CommonApplication.getAppContext()
            )
            return androidIdAlt
        }

    /**
     * Reads the same Android ID source as androidId but keeps it in its own cache field, so the
     * two are filled independently.
     */
    val deviceId: String?
        get() {
            if (null == deviceIdAlt) deviceIdAlt = DeviceUtils.getAndroidID(
                CommonApplication.getAppContext()
            )
            return deviceIdAlt
        }

    val imei: String?
        @SuppressLint("MissingPermission") get() {
            if (null == imeiAlt) {
                try {
                    val tm =
                        CommonApplication.getAppContext()
                            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // Any exception here, such as a missing phone-state permission, is caught
                    // below. Both an empty result and an exception fall back to the Android ID.
                    imeiAlt = tm.getDeviceId()
                    if (TextUtils.isEmpty(imeiAlt)) {
                        imeiAlt =
                            DeviceUtils.getAndroidID(CommonApplication.getAppContext())
                    }
                } catch (e: Exception) {
                    // In the exception path imeiAlt may still hold nothing, so the same Android ID
                    // fallback is applied.
                    if (TextUtils.isEmpty(imeiAlt)) {
                        imeiAlt =
                            DeviceUtils.getAndroidID(CommonApplication.getAppContext())
                    }
                }
            }

            return imeiAlt
        }

    /**
     * 获取Cpu信息
     */
    val cpuInfo: String?
        get() {
            if (null == cpuInfoAlt) {
                cpuInfoAlt = readCpuInfo()
            }
            return cpuInfoAlt
        }

    /**
     * Backing caches for the getters above; null means "not read yet or read failed".
     */
    private var manufacturerAlt: String? = null

    private var modelAlt: String? = null

    private var androidIdAlt: String? = null

    private var deviceIdAlt: String? = null

    private var imeiAlt: String? = null

    private var cpuInfoAlt: String? = null

    /**
     * Recomputed on every access from ten Build fields joined with no separator.
     */
    val deviceHash: String
        get() {
            try {
                val spString =
                    (Build.MODEL + Build.DEVICE + Build.HOST + Build.ID
                            + Build.MANUFACTURER + Build.BOARD + Build.BRAND + Build.USER
                            + Build.DISPLAY + Build.FINGERPRINT)
                val md = MessageDigest.getInstance("SHA-1")
                val bytes = md.digest(spString.toByteArray(charset("UTF-8")))
                val sb = StringBuilder()
                for (b in bytes) {
                    // Masking with 0xFF turns the signed byte into 0..255. For example, byte -1
                    // gives "ff", and byte 10 gives "a", which is padded to "0a" so every byte
                    // yields exactly two hex chars.
                    val hex = Integer.toHexString(b.toInt() and 0xFF)
                    if (hex.length == 1) {
                        sb.append('0')
                    }
                    sb.append(hex)
                }
                // SHA-1 produces 20 bytes, which is 40 hex chars; only the first 16 are kept.
                return sb.toString().substring(0, 16)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // 计算失败时返回默认值
            return Build.MODEL.hashCode().toString()
        }

    private fun readCpuInfo(): String? {
        var result: String? = null
        try {
            val fr = FileReader("/proc/cpuinfo")
            val br = BufferedReader(fr)
            val text = br.readLine()
            // Splits on the first colon followed by whitespace. For example, "processor\t: 0"
            // gives ["processor\t", "0"], so the result is "0".
            val array = text.split(":\\s+".toRegex(), limit = 2).toTypedArray()
            for (s in array) {
            }
            fr.close()
            result = array[1]
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }
}
