package glview.custom.lib.core.widget

import android.view.Surface
import android.view.View

/** A view whose surface the preview is drawn into. */
interface CustomRenderView {
    fun getView(): View
    fun setSurfaceCallback(callback: SurfaceCallback)

    interface SurfaceCallback {
        fun onSurfaceCreate(surface: Surface?, width: Int, height: Int)
        fun onSurfaceChange(width: Int, height: Int)
        fun onSurfaceDestroy()
    }
}
