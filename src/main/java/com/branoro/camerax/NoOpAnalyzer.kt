/*
 * An image analyzer whose analyze method does nothing with each frame.
 */
package com.branoro.camerax

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

class NoOpAnalyzer : ImageAnalysis.Analyzer {
    override fun analyze(imageProxy: ImageProxy) {
    }
}
