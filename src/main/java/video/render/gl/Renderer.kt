package video.render.gl

/** Something SurfaceRenderer draws on each of its surfaces. */
interface Renderer
