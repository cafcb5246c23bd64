package render.gles.video.record.view.egl

/** The view a preview is drawn into: a SurfaceView or a TextureView. */
enum class RenderViewType {
    Surface,
    Texture
}
