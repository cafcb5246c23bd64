package video.render.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.util.Log
import android.view.Surface

/**
 * The EGL display and context of a render thread, and the window surfaces drawn through it.
 */
class EglSurfaceBase {
    val realEglCore = EglCore()

    fun setup(version: Int) = realEglCore.setup(version)

    fun createWindowSurface(surface: Surface, width: Int, height: Int): Any? {
        val display = realEglCore.display ?: return null
        return EGL14.eglCreateWindowSurface(display, realEglCore.config, surface, intArrayOf(EGL14.EGL_NONE), 0)
    }

    fun makeCurrent(window: Any) {
        EGL14.eglMakeCurrent(realEglCore.display, window as EGLSurface, window, realEglCore.context)
    }

    fun swapBuffers(window: Any) {
        EGL14.eglSwapBuffers(realEglCore.display, window as EGLSurface)
    }

    fun setPresentationTime(window: Any, nanos: Long) {
        EGLExt.eglPresentationTimeANDROID(realEglCore.display, window as EGLSurface, nanos)
    }

    fun destroySurface(window: Any) {
        EGL14.eglDestroySurface(realEglCore.display, window as EGLSurface)
    }

    class EglCore {
        var display: EGLDisplay? = null
        var context: EGLContext? = null
        var config: EGLConfig? = null

        /** A GLES context (version 2 or 3) for recordable window surfaces; without EGL it stays unset. */
        fun setup(version: Int) {
            val d = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val v = IntArray(2)
            if (d == null || d == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(d, v, 0, v, 1)) {
                Log.e("EglCore", "no EGL display")
                return
            }
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            EGL14.eglChooseConfig(d, intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, if (version >= 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT,
                0x3142 /* EGL_RECORDABLE_ANDROID */, 1, EGL14.EGL_NONE), 0, configs, 0, 1, count, 0)
            display = d
            config = configs[0]
            context = EGL14.eglCreateContext(d, config, EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE), 0)
        }

        fun processClearEgl() {
            val d = display ?: return
            EGL14.eglMakeCurrent(d, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(d, context)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(d)
            display = null
            context = null
        }
    }
}
