package render.gles.video.record.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import glview.custom.lib.core.widget.CustomRenderView

class TextureRenderView(context: Context) : TextureView(context), CustomRenderView, TextureView.SurfaceTextureListener {
    private var callback: CustomRenderView.SurfaceCallback? = null

    init {
        surfaceTextureListener = this
    }

    override fun getView(): View = this

    override fun setSurfaceCallback(callback: CustomRenderView.SurfaceCallback) {
        this.callback = callback
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        callback?.onSurfaceCreate(Surface(surface), width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        callback?.onSurfaceChange(width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        callback?.onSurfaceDestroy()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
