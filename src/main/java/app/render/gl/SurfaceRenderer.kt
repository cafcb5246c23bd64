/*
 * Runs a dedicated GL thread that draws the registered drawers' external textures into each
 * attached Android Surface, paced to the configured frame rate. Callers queue surfaces through
 * addSurface, which stores them in pendingEntries under drawerLock, and mark them for removal
 * through removeSurface; both request a surface change and wake the thread. On a surface change
 * the thread moves pending entries into entries, creates or destroys EGL window surfaces and sets
 * up the drawers once. It then stays in RENDERING, making each window current, sizing the
 * viewport, calling drawFrame and swapping. drawFrame builds each drawer's matrix and shader
 * program lazily.
 */
package app.render.gl

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.SystemClock
import android.view.Surface

import com.galrira.record.video.view.RecordVideoConfig

import video.render.egl.EglSurfaceBase

import video.render.gl.Renderer
import video.render.gl.TextureRenderer

/**
 * 预览渲染器
 */
class SurfaceRenderer {
    /**
     * Passed to eglCore.setup when the render thread starts.
     */
    val eglVersion = 2

    /**
     * Started as soon as the renderer is constructed; it then sleeps in awaitWork until the first
     * surface change is requested.
     */
    var renderThread = RenderThread().apply { start() }

    /**
     * Read and changed on the render thread; entries reach this list only through prepareEntries,
     * from pendingEntries.
     */
    val entries = mutableListOf<SurfaceEntry>()
    /**
     * Hand-off list filled by addSurface on the caller's thread; addSurface and prepareEntries
     * touch it only while holding drawerLock.
     */
    val pendingEntries = mutableListOf<SurfaceEntry>()

    /**
     * Guards the pendingEntries hand-off between addSurface and prepareEntries.
     */
    val drawerLock = Any()

    /**
     * Every element is cast to TextureRenderer where it is used, so only that type works here.
     */
    val drawers = mutableListOf<Renderer>()

    /**
     * When true, each swapped frame gets a presentation time measured from startNanos.
     */
    @Volatile
    var timingEnabled = false

    /**
     * Base in elapsedRealtimeNanos units; a swap at 5_000_000_000 with startNanos 4_000_000_000 is
     * stamped 1_000_000_000 ns.
     */
    @Volatile
    var startNanos = 0L

    /**
     * NO_SURFACE makes the loop wait, SURFACE_CHANGE makes it rebuild the surface list once, and
     * RENDERING draws on every pass.
     */
    enum class RenderState {
        NO_SURFACE,
        SURFACE_CHANGE,
        RENDERING
    }

    /**
     * data holds the EGL window surface made for surface, or null until prepareEntries creates it;
     * released marks the entry for teardown on the next surface change.
     */
    class SurfaceEntry(val surface: Surface, val width: Int, val height: Int, var data: Any? = null, var released: Boolean = false)

    inner class RenderThread : Thread() {
        /**
         * Once true, the loop ends and the cleanup after it runs.
         */
        var quit = false

        //持有EGL资源
        val eglCore = EglSurfaceBase()

        //线程挂起等待锁
        val waitLock = Object()

        //初始化渲染状态 无surface
        @Volatile
        var state = RenderState.NO_SURFACE

        //是否需要初始化渲染器
        var needsInit = true

        /**
         * Waits for work before creating the EGL context, loops one pass per frame until quit,
         * then releases drawers, EGL surfaces, Surfaces and EGL state on this same thread.
         */
        override fun run() {
            val savedName = name
            name = "GLThread:+$id"
            var startWhen: Long
            // Blocks only while state is still NO_SURFACE, so a surface added before the thread
            // got here does not stall it.
            if (entries.isNullOrEmpty()) {
                awaitWork()
            }
            // The context must exist before prepareEntries creates window surfaces and initDrawers
            // issues GL calls.
            eglCore.setup(eglVersion)
            while (!quit) {
                startWhen = SystemClock.elapsedRealtime()
                when (state) {
                    RenderState.SURFACE_CHANGE -> {
                        // Set before the work so that a change arriving while this branch runs is
                        // kept for the next pass.
                        state = RenderState.RENDERING
                        // check if we need to create any new surfaces
                        prepareEntries()
                        // renderers only need to be initialized once and will stay valid until released
                        if (needsInit) {
                            needsInit = false
                            initDrawers()
                        }
                    }
                    RenderState.RENDERING -> {
                        // Walks backwards so that removing entries[i] in the catch does not shift
                        // the entries not yet visited.
                        var i = entries.size - 1
                        while (i >= 0) {
                            val entry = entries[i]
                            // Entries whose EGL surface has not been created yet are skipped on
                            // this pass.
                            entry.data?.let { window ->
                                // try-catch to handle any illegal state exceptions from trying to draw
                                // when the surface is gone
                                try {
                                    eglCore.makeCurrent(window)
                                    // Runs per entry because each surface can have its own size;
                                    // it also clears the drawers' matrices, so drawFrame rebuilds
                                    // them for every entry.
                                    setViewportSize(entry.width, entry.height)

                                    drawFrame()

                                    if (timingEnabled) {
                                        eglCore.setPresentationTime(
                                            window,
                                            SystemClock.elapsedRealtimeNanos() - startNanos
                                        )
                                    }
                                    eglCore.swapBuffers(window)
                                } catch (e: Exception) {
                                    // destroy the surface
                                    runCatching {
                                        // Wrapped in runCatching so a second failure during
                                        // teardown does not keep the entry from being removed.
                                        eglCore.destroySurface(entry.data!!)
                                        entry.surface.release()
                                    }
                                    // drop the broken entry
                                    entries.remove(entry)
                                }
                            }
                            i--
                        }
                    }
                    else -> awaitWork()
                }
                // Whole milliseconds per frame: at a frame rate of 30 this is 33, so a pass that
                // took 10 ms sleeps 23 ms, and a pass longer than 33 ms does not sleep.
                val frameTime = 1000L / RecordVideoConfig.frameRate
                Thread.sleep((startWhen + frameTime - SystemClock.elapsedRealtime()).coerceAtLeast(0))
            }

            // Cleanup runs on the render thread, whose EGL context owns these GL objects.
            for (draw in drawers) {
                (draw as TextureRenderer).release()
            }
            drawers.clear()

            // clean up any remaining Surfaces
            for (se in entries) {
                // Entries without an EGL surface still have their Surface released below.
                se.data?.let {
                    eglCore.destroySurface(it)
                }
                se.surface.release()
            }
            entries.clear()
            state = RenderState.NO_SURFACE
            eglCore.realEglCore.processClearEgl()
            name = savedName
        }

        /**
         * The thread only waits while no surface change is requested, so a wake-up sent before
         * this wait starts is not lost.
         */
        fun awaitWork() {
            synchronized(waitLock) {
                if (state == RenderState.NO_SURFACE) {
                    waitLock.wait()
                }
            }
        }

        //request a change in surface and wake the render thread
        fun requestSurfaceChange() {
            // Set before wakeUp takes the lock, so awaitWork either sees the new state and skips
            // waiting or is already waiting and receives the notify.
            state = RenderState.SURFACE_CHANGE
            wakeUp()
        }

        fun wakeUp() {
            synchronized(waitLock) {
                // Wakes the render thread, the only caller of awaitWork, from its wait.
                waitLock.notify()
            }
        }

        /**
         * Called only from the SURFACE_CHANGE branch of run, after the EGL context exists.
         */
        fun prepareEntries() {
            // see if we have new surfaces
            if (pendingEntries.isNotEmpty()) {
                // Moving under drawerLock keeps addSurface from adding an entry partway through
                // the copy and clear.
                synchronized(drawerLock, {
                    entries.addAll(pendingEntries)
                    pendingEntries.clear()
                })
            }

            for (entry in entries) {
                // create an EGL surface
                if (entry.data == null && !entry.released && entry.surface.isValid) {
                    entry.data = eglCore.createWindowSurface(
                        entry.surface,
                        entry.width,
                        entry.height
                    )
                } else if (entry.released) {
                    // An entry released before its EGL surface existed is removed below without
                    // release() being called on its Surface here.
                    entry.data?.let {
                        eglCore.destroySurface(it)

                        entry.surface.release()
                    }
                }
            }
            // Drops every released entry, whether or not it had an EGL surface.
            entries.removeAll(ReleasedEntryPredicate)
        }
    }


    /**
     * 设置glViewport视口，用来说明输出myGLSurfaceView的哪个矩形区域
     */
    fun setViewportSize(width: Int, height: Int) {
        // Applies to the EGL surface that run made current just before this call.
        GLES20.glViewport(0, 0, width, height)
        for (draw in drawers) {
            draw as TextureRenderer
            draw.surfaceWidth = width
            draw.surfaceHeight = height
            // Null makes drawFrame recompute the matrix from the new surface size.
            draw.transformMatrix = null // changed so regenerate the matrix
        }
    }

    /**
     * Looks only in entries, so a surface still waiting in pendingEntries is not matched and the
     * call does nothing; matching uses equals on the Surface.
     */
    fun removeSurface(surface: Surface) {
        val entry = entries.firstOrNull { it.surface == surface }
        entry?.also {
            it.released = true
            // The actual teardown happens later on the render thread, in prepareEntries.
            renderThread.requestSurfaceChange()
        }
    }

    /**
     * Runs once, on the first surface change, with the EGL context current; drawers added after
     * that are not set up here.
     */
    fun initDrawers() {
        //设置清屏的颜色
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        //对图片进行深度测试 绘制3D物体的时候 可以有遮挡效果 悬着不同物体显示前后的效果
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        drawers.forEach{ (it as TextureRenderer).setup(5) }
    }

    //SurfaceEntry中保存着Surface  还有EGL保存着Surface对应的EGLSurface
    fun addSurface(surface: Surface, width: Int, height: Int) {
        // Only queued here; the EGL surface is created later on the render thread.
        synchronized(drawerLock) { pendingEntries.add(SurfaceEntry(surface, width, height)) }
        renderThread.requestSurfaceChange()
    }

    /**
     * Draws each drawer that has a texture into the current EGL surface, building its matrix and
     * shader program on first use and caching them on the drawer.
     */
    fun drawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        for (b in drawers) {
            b as TextureRenderer
            // -1 means no texture is assigned yet, so the drawer is skipped this frame.
            if (b.textureId == -1) {
                continue
            }
            // Skipped while any size is still zero, which also keeps the aspect ratios below from
            // dividing by zero; the drawer then draws nothing.
            if (b.transformMatrix == null && b.surfaceWidth != 0 && b.surfaceHeight != 0 &&
                b.videoWidth != 0 && b.videoHeight != 0) {
                b.transformMatrix = FloatArray(16)
                val mViewMatrix = FloatArray(16)
                // Normalized into 0..359: -90 % 360 is -90, which becomes 270.
                var rotation = b.rotation % 360
                if (rotation < 0) {
                    rotation += 360
                }

                //设置摄像机方位 upVector 就是照相机的上方用来摆正镜头
                var upVector = when (rotation) {
                    // Any rotation other than 0, 90 or 180, including 270 and angles that are not
                    // multiples of 90, takes the last up vector.
                    0 -> floatArrayOf(0f, 1f, 0f)
                    90 -> floatArrayOf(-1f, 0f, 0f)
                    180 -> floatArrayOf(0f, -1f, 0f)
                    else -> floatArrayOf(1f, 0f, 0f)
                }
                //eyeX Y Z   摄像机的方位
                //centerX Y Z 相机拍摄的目标点   upX Y Z  照相机上方方位  用来摆正角度
                if (RecordVideoConfig.audioEnabled) {
                    // The eye sits on the opposite side of the scene depending on audioEnabled,
                    // which mirrors the image horizontally.
                    Matrix.setLookAtM(mViewMatrix,0,
                        0f, 0f, -5f,
                        0f, 0f, 0f,
                        upVector[0], upVector[1], upVector[2])
                } else {
                    Matrix.setLookAtM(mViewMatrix,0,
                        0f, 0f, 5f,
                        0f, 0f, 0f,
                        upVector[0], upVector[1], upVector[2])
                }
                var videoWidth: Int = b.videoWidth
                var videoHeight: Int = b.videoHeight
                // A quarter turn swaps the displayed size, so a 1280x720 video at rotation 90 is
                // treated as 720x1280.
                if (rotation == 90 || rotation == 270) {
                    // swap
                    videoWidth = b.videoHeight
                    videoHeight = b.videoWidth
                }
                val mProjectionMatrix = FloatArray(16)
                val displayAspectRatio = (b.surfaceWidth.toFloat()
                        / b.surfaceHeight.toFloat())
                val videoAspectRatio = (videoWidth.toFloat()
                        / videoHeight.toFloat())
                // drawRect is updated in place with the visible extents chosen below; FIX_XY
                // leaves it unchanged.
                val rect = b.drawRect


                when (b.fillType) {

                    //正交投影（Ortho，正交）常用于2D图像处理，图像渲染时渲染物体之间无层次

                    RecordVideoConfig.FillType.CENTER_CROP -> {
                        // Video narrower than the surface fills the width and has its top and
                        // bottom cut; ratio is the video height scaled to the surface width, so a
                        // 1000x1000 surface and 500x1000 video give ratio 2000 and a vertical
                        // range of plus or minus 0.5.
                        if (videoAspectRatio < displayAspectRatio) {
                            val ratio = (b.surfaceWidth / videoWidth.toFloat()
                                    * videoHeight.toFloat())

                            //视显体积
                            Matrix.orthoM(mProjectionMatrix,
                                    0,
                                    -1.0f,
                                    1.0f,
                                    -b.surfaceHeight / ratio,
                                    b.surfaceHeight / ratio,
                                    3.0f,
                                    5.0f)
                            rect.left = -1.0f
                            rect.right = 1.0f
                            rect.top = b.surfaceHeight / ratio
                            rect.bottom = -b.surfaceHeight / ratio
                        } else {
                            // Otherwise the video fills the height, and surfaceWidth / ratio is at
                            // most 1, cutting the sides.
                            val ratio = (b.surfaceHeight / videoHeight.toFloat()
                                    * videoWidth.toFloat())
                            Matrix.orthoM(mProjectionMatrix,
                                    0,
                                    -b.surfaceWidth / ratio,
                                    b.surfaceWidth / ratio,
                                    -1.0f,
                                    1.0f,
                                    3.0f,
                                    5.0f)
                            rect.left = -b.surfaceWidth / ratio
                            rect.right = b.surfaceWidth / ratio
                            rect.top = 1.0f
                            rect.bottom = -1f
                        }
                    }
                    RecordVideoConfig.FillType.FIT_CENTER -> {
                        // Video wider than the surface fits the width with bars above and below; a
                        // 1000x1000 surface and 2000x1000 video give ratio 500 and a vertical
                        // range of plus or minus 2, so the quad covers half the height.
                        if (videoAspectRatio > displayAspectRatio) {
                            val ratio = b.surfaceWidth / videoWidth.toFloat() * videoHeight

                            //定义视景体
                            // left,right：视景体的左右坐标
                            //bottom,top：视景体的上下坐标
                            //nar, fat：视景体的前后矩形距离
                            Matrix.orthoM(mProjectionMatrix,
                                    0,
                                    -1.0f,
                                    1.0f,
                                    -b.surfaceHeight / ratio,
                                    b.surfaceHeight / ratio,
                                    3.0f,
                                    5.0f)
                            rect.left = -1f
                            rect.right = 1f
                            rect.top = b.surfaceHeight / ratio
                            rect.bottom = -b.surfaceHeight / ratio
                        } else {
                            // Otherwise the height fits and surfaceWidth / ratio is at least 1,
                            // leaving bars at the sides.
                            val ratio = b.surfaceHeight / videoHeight.toFloat() * videoWidth
                            Matrix.orthoM(mProjectionMatrix,
                                    0,
                                    -b.surfaceWidth / ratio,
                                    b.surfaceWidth / ratio,
                                    -1.0f,
                                    1.0f,
                                    3.0f,
                                    5.0f)
                            rect.left = -b.surfaceWidth / ratio
                            rect.right = b.surfaceWidth / ratio
                            rect.top = 1.0f
                            rect.bottom = -1.0f
                        }
                    }
                    RecordVideoConfig.FillType.FIX_XY -> {
                        // Stretches the quad over the whole surface, ignoring both aspect ratios.
                        Matrix.orthoM(mProjectionMatrix,
                                0,
                                -1.0f,
                                1.0f,
                                -1f,
                                1f,
                                3.0f,
                                5.0f)
                    }
                }

                // Projection times view; the drawer's scale then applies to the quad's coordinates
                // before the view transform.
                Matrix.multiplyMM(b.transformMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0)
                Matrix.scaleM(b.transformMatrix, 0, b.scaleX, b.scaleY, 1f)
            }

            val matrix = b.transformMatrix
            // Still null when a size was zero above, and nothing is drawn then.
            if (matrix != null) {

                // 创建着色器程序，并连接着色器
                if (b.program == -1) {
                    //片段着色器和顶点着色器为程序两大核心着色器
                    // 片段着色器:主要计算最终颜色
                    val vertexShader =
                        GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER)
                    // This block runs only while b.program is -1, so each drawer compiles and
                    // links once and later frames reuse the stored handles.
                    GLES20.glShaderSource(
                        vertexShader,
                        "precision mediump float;\n" +
                                "attribute vec4 aPosition;\n" +
                                "attribute vec2 aCoordinate;\n" +
                                "varying vec2 vCoordinate;\n" +
                                "uniform mat4 uMatrix;\n" +
                                "varying float vAlpha;\n" +
                                "attribute float aAlpha;\n" +
                                "void main(){\n" +
                                "    gl_Position=uMatrix*aPosition;\n" +
                                "    vCoordinate=aCoordinate;\n" +
                                "    vAlpha=aAlpha;\n" +
                                "}"
                    )
                    GLES20.glCompileShader(vertexShader)
                    b.vertexShader = vertexShader
                    val fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER)
                    // Samples the external OES texture and outputs its RGB with alpha taken from
                    // aAlpha.
                    GLES20.glShaderSource(
                        fragmentShader, """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vCoordinate;
            varying float vAlpha;
            uniform samplerExternalOES uTexture;
            void main(){
                vec4 color=texture2D(uTexture,vCoordinate);
                // 对rgb做一个均值 即实现将添加黑白滤镜
//                float gray=(color.r+color.g+color.b)/3.0;
                gl_FragColor=vec4(color.r,color.g,color.b,vAlpha);
            }""".trimIndent()
                    )
                    GLES20.glCompileShader(fragmentShader)
                    b.fragmentShader = fragmentShader
                    b.program = GLES20.glCreateProgram()
                    GLES20.glAttachShader(b.program, b.vertexShader)
                    GLES20.glAttachShader(b.program, b.fragmentShader)
                    GLES20.glLinkProgram(b.program)
                    // These locations are stored on the drawer and reused on every later frame.
                    b.positionLoc = GLES20.glGetAttribLocation(b.program, "aPosition")
                    b.alphaLoc = GLES20.glGetAttribLocation(b.program, "aAlpha")
                    b.coordLoc = GLES20.glGetAttribLocation(b.program, "aCoordinate")
                    b.textureLoc = GLES20.glGetUniformLocation(b.program, "uTexture")
                    b.matrixLoc = GLES20.glGetUniformLocation(b.program, "uMatrix") //获取变换矩阵的id
                }
                // 使用程序
                GLES20.glUseProgram(b.program)

                // Texture unit 0 matches the 0 given to uTexture below.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                // 送入采样器，一个着色器 支持多个采样器
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, b.textureId)
                GLES20.glUniform1i(b.textureLoc, 0)
                // 设置纹理采样参数
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
                //设置边缘环绕，两个参数都是边缘环绕，第二个参数设置s轴，第三个设置t轴
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

                // Latches the newest image into the external texture; this runs once per entry
                // drawn, since drawFrame is called for every entry.
                b.surfaceTexture?.updateTexImage()
                // 使能顶点坐标和采用坐标
                GLES20.glEnableVertexAttribArray(b.coordLoc) // 使能采样坐标
                GLES20.glEnableVertexAttribArray(b.positionLoc) // 使能顶点坐标
                // 设置顶点坐标和采样坐标
                GLES20.glVertexAttribPointer(
                    b.positionLoc, 2, GLES20.GL_FLOAT, false, 0, b.vertexBuffer
                )
                // Two floats per vertex for both position and texture coordinate; the four
                // vertices are drawn as one triangle-strip quad.
                GLES20.glVertexAttribPointer(
                    b.coordLoc, 2, GLES20.GL_FLOAT, false, 0, b.texCoordBuffer
                )
                GLES20.glUniformMatrix4fv(b.matrixLoc, 1, false, matrix, 0)
                // The aAlpha attribute array is not enabled, so this constant value is used for
                // every vertex.
                GLES20.glVertexAttrib1f(b.alphaLoc, b.alpha)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            }
        }
    }

    fun addDrawer(drawer: Renderer) {
        // Set up by initDrawers only if added before the first surface change.
        drawers.add(drawer)
    }
}
