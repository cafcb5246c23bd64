package com.pelnerex.ai.sdk.lib.antifake

/**
 * The anti-fake library's frame measures (its native part is not served): written on the JVM.
 */
object NativeAntiFake {
    /** Mean brightness (0-255) of an NV21 frame's luma plane. */
    @JvmStatic
    fun nativeGetImgLight(data: ByteArray, width: Int, height: Int, rotation: Int): Float {
        val n = minOf(width * height, data.size)
        if (n <= 0) return 0f
        var sum = 0L
        for (i in 0 until n) sum += data[i].toInt() and 0xFF
        return sum.toFloat() / n
    }
}
