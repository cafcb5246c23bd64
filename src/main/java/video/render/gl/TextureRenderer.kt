package video.render.gl

import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.galrira.record.video.view.RecordVideoConfig
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws the camera's external texture as one quad; SurfaceRenderer builds its program and matrix.
 */
class TextureRenderer : Renderer {
    var surfaceTexture: SurfaceTexture? = null
    var fillType = RecordVideoConfig.FillType.CENTER_CROP
        set(value) {
            field = value
            transformMatrix = null
        }
    var videoWidth = 0
    var videoHeight = 0
    var rotation = 0
    var surfaceWidth = 0
    var surfaceHeight = 0
    var transformMatrix: FloatArray? = null
    var textureId = -1
    val drawRect = RectF()
    var scaleX = 1f
    var scaleY = 1f
    var alpha = 1f
    var program = -1
    var vertexShader = 0
    var fragmentShader = 0
    var positionLoc = 0
    var alphaLoc = 0
    var coordLoc = 0
    var textureLoc = 0
    var matrixLoc = 0
    val vertexBuffer = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
    val texCoordBuffer = floats(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)

    /** Draws from the external texture of that name (the camera's SurfaceTexture). */
    fun setup(textureId: Int) {
        this.textureId = textureId
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
    }

    fun release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program)
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            program = -1
        }
    }

    private fun floats(vararg values: Float): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            position(0)
        }
}
