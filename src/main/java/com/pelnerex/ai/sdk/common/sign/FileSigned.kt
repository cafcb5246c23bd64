package com.pelnerex.ai.sdk.common.sign

import android.content.Context
import java.io.File
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Protects a result file: a signature of its bytes (HMAC-SHA256 keyed by the app's package and the
 * SDK version) is appended, so a changed file no longer matches; a picture stays readable.
 */
object FileSigned {
    @JvmStatic
    fun encrypt(path: String?, context: Context, sdkVersion: String) {
        val file = File(path ?: return)
        if (!file.isFile) return
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("${context.packageName}:$sdkVersion".toByteArray(), "HmacSHA256"))
        file.appendBytes(mac.doFinal(file.readBytes()))
    }
}
