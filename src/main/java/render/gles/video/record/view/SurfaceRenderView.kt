package render.gles.video.record.view

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import glview.custom.lib.core.widget.CustomRenderView

class SurfaceRenderView(context: Context) : SurfaceView(context), CustomRenderView, SurfaceHolder.Callback {
    private var callback: CustomRenderView.SurfaceCallback? = null

    init {
        holder.addCallback(this)
    }

    override fun getView(): View = this

    override fun setSurfaceCallback(callback: CustomRenderView.SurfaceCallback) {
        this.callback = callback
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        callback?.onSurfaceCreate(holder.surface, width, height)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        callback?.onSurfaceChange(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        callback?.onSurfaceDestroy()
    }
}
