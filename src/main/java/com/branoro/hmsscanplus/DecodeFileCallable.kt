/*
 * Reads an image file into a Bitmap as a Callable, so the decode runs on whichever thread or
 * scheduler invokes it. call() delegates to decode(), and each wraps its work in the
 * instrumentation pre/post hooks. The result is nullable.
 */
package com.branoro.hmsscanplus

import android.graphics.Bitmap

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation

import java.util.concurrent.Callable

@NBSInstrumented
class DecodeFileCallable constructor(private val filePath: String) : Callable<Bitmap?> {

    @Transient
    var nbsHandler = NBSRunnableInspect()

    override fun call(): Bitmap? {
        NBSRunnableInstrumentation.preRunMethod(this)
        val bitmap = decode()
        NBSRunnableInstrumentation.sufRunMethod(this)
        return bitmap
    }

    private fun decode(): Bitmap? {
        NBSRunnableInstrumentation.preRunMethod(this)
        val bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath)
        NBSRunnableInstrumentation.sufRunMethod(this)
        return bitmap
    }
}
