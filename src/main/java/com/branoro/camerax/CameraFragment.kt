/*
 * Runs a CameraX preview and still capture inside a fragment, configured from arguments for target
 * ratio, width and height, JPEG quality, a size threshold in KB and lens direction. On resume it
 * waits for the preview view to be laid out, then fetches the process camera provider and binds
 * preview and capture to the fragment's lifecycle. Taps on the preview start focus metering, and
 * pinches step the zoom ratio. A captured photo is compressed with Luban, optionally mirrored and
 * downscaled, then re-encoded into the external cache and passed to the hosting CameraActivity.
 * startCamera needs mCameraProvider from recreateCamera, and focus, zoom and torch need a bound
 * mCamera.
 */
package com.branoro.camerax

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.android.cameraview.FocusMarkerLayout
import com.drarezo.log.MLog
import com.branoro.commonui.CommonApplication
import com.branoro.web.util.ImageUtil
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.zibin.luban.Luban

@NBSInstrumented
class CameraFragment : Fragment(), LifecycleOwner {
    /**
     * Compares the real display size, including system bars, with 4:3 and 16:9, accepting a match
     * within 0.1 and testing 4:3 first, with 4:3 as the fallback. Example: landscape 1920x1080
     * gives 1.778, so RATIO_16_9. Portrait 1080x1920 gives 0.5625, which matches neither, so
     * RATIO_4_3.
     */
    private fun aspectRatio(): Int {
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(metrics)
        val screenRatio = metrics.widthPixels.toFloat() / metrics.heightPixels
        val previewRatio = when {
            Math.abs(screenRatio - RATIO_4_3_VALUE) <= 0.1f -> RATIO_4_3_VALUE
            Math.abs(screenRatio - RATIO_16_9_VALUE) <= 0.1f -> RATIO_16_9_VALUE
            else -> RATIO_4_3_VALUE
        }
        return when (previewRatio) {
            RATIO_4_3_VALUE -> AspectRatio.RATIO_4_3
            RATIO_16_9_VALUE -> AspectRatio.RATIO_16_9
            else -> AspectRatio.RATIO_4_3
        }
    }

    /**
     * A single worker thread shared by the analyzer and the capture callbacks. It is created in
     * onCreate and shut down in onDestroy.
     */
    private lateinit var mExecutorService: ExecutorService

    /** Takes photos and stores them into our directory */
    private lateinit var imageCapture: ImageCapture

    /**
     * Holds the current photo file rather than a directory. It is first the raw capture, then it
     * is replaced by the processed file that confirmImgAction returns.
     */
    private lateinit var outputDirectory: File

    /** An instance of the [DisplayManager] to listen display changes */
    private lateinit var displayManager: DisplayManager

    /**
     * The camera from the last successful bindToLifecycle. focus, zoom and torch calls read its
     * cameraControl, so they need startCamera to have bound it.
     */
    private lateinit var mCamera: Camera

    /**
     * Assigned asynchronously on the main thread by recreateCamera, and checked with isInitialized
     * in startCamera.
     */
    private lateinit var mCameraProvider: ProcessCameraProvider

    private lateinit var mImageAnalysis: ImageAnalysis

    private var gestureDetector: GestureDetector? = null

    /**
     * Created in a posted runnable after binding. Until then it is null, so pinch events are
     * skipped by the safe call.
     */
    var scaleGestureDetector: ScaleGestureDetector? = null


    private lateinit var imageAnalyzer: ImageAnalysis
    private lateinit var preview: Preview
    var imageBuilder: ImageCapture.Builder? = null
    var analysisBuilder: ImageAnalysis.Builder? = null
    var pBuilder: Preview.Builder? = null


    // Selector showing is used camera facing
    private var lensFacing: Int = 0

    /**
     * Width-to-height ratio from the arguments. The value 0 means it was not given.
     */
    private var ratio: Double = 0.toDouble()

    /**
     * Threshold in KB, passed to Luban's ignoreBy and compared with the compressed file size to
     * choose the JPEG quality.
     */
    private var maxSize: Int = 100

    /**
     * Starts from the argument, but each capture overwrites it, so the next capture starts from
     * the last chosen quality.
     */
    private var quality: Int = 0

    /**
     * Target width in pixels, or -1 when it is absent. A negative value makes the downscale ratio
     * negative, so no scaling is applied.
     */
    private var targetWidth: Int = 0

    private var targetHeight: Int = 0

    /**
     * An AspectRatio constant set in onViewCreated, before startCamera reads it.
     */
    private var aspectRatio: Int = 0

    /**
     * Stays -1 until the posted block in onPermissionGranted runs. displayListener reacts only to
     * changes on this id.
     */
    private var displayId: Int = -1

    //闪光灯状态
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    /**
     * Keeps the target rotation of the use cases in line with the rotation of the preview's
     * display when that display changes.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        @SuppressLint("RestrictedApi")
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->
            if (displayId == this@CameraFragment.displayId) {
                preview?.targetRotation = view.display.rotation
                imageCapture?.targetRotation = view.display.rotation
                imageAnalyzer?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Lazily maps sensor degrees to Surface rotations for analysis and capture, skipping
     * ORIENTATION_UNKNOWN. Example: 100° gives ROTATION_270 and 200° gives ROTATION_180. It
     * touches lateinit use cases, so it is only valid after startCamera has built them.
     */
    private val orientationEventListener by lazy {
        object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
                val rotation = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                mImageAnalysis.targetRotation = rotation
                imageCapture.targetRotation = rotation
            }
        }

    }

    /**
     * Rebuilds the use cases so that they pick up the new display rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        startCamera()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps fields such as lensFacing and the executor across configuration
        // changes.
        retainInstance = true
        mExecutorService = Executors.newSingleThreadExecutor()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container)

        // A direction value of 1 selects the front lens, and any other value or none selects the
        // back lens. When both ratio and width are positive, the height is derived from them.
        // Example: width 1080 and ratio 0.75 give height 1440. Otherwise the height argument is
        // used, or -1.
        arguments?.let {
            ratio = it.getDouble(EXTRA_CAMERA_ASPEXT_RATIO, 0.0)
            targetWidth = it.getInt(EXTRA_TARGET_WIDTH, -1)
            quality = it.getInt(EXTRA_QUALITY, 60)
            maxSize = it.getInt(EXTRA_MAX_SIZE, 200)
            lensFacing = if (it.get(EXTRA_CAMERA_DIRECTION) == 1)
                CameraSelector.LENS_FACING_FRONT
            else CameraSelector.LENS_FACING_BACK
            targetHeight = if (ratio > 0 && targetWidth > 0) {
                (targetWidth / ratio).toInt()
            } else {
                it.getInt(EXTRA_TARGET_HEIGHT, -1)
            }
        }
        // Inflate the layout for this fragment
        val view = inflater.inflate(com.branoro.connect.R.layout.fragment_camerax, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this)
        return view
    }

    override fun onDestroy() {
        mExecutorService.shutdown()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onResume() {
        NBSFragmentSession.fragmentResumeBegin(this)
        super.onResume()
        // Camera setup runs on every resume, so each resume fetches the provider again and
        // rebinds.
        onPermissionGranted()
        NBSFragmentSession.fragmentResumeEnd(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Computed here because startCamera passes it to all three builders.
        aspectRatio = aspectRatio()
        displayManager = requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.registerDisplayListener(displayListener, null)
        // Unregisters displayListener while the preview is attached and registers it again when
        // the preview detaches.
        view.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder).addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                displayManager.unregisterDisplayListener(displayListener)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                displayManager.registerDisplayListener(displayListener, null)
            }
        })
        // A single tap starts focus metering at the tap's view coordinates and consumes the event.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(event: MotionEvent?): Boolean {
                if (event != null) {
                    performFocusMetering(event.x, event.y)
                }
                return true
            }
        })
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }


    private fun onPermissionGranted() {
        // Posting defers the work until layout, so viewFinder.display is available for reading the
        // display id.
        val viewFinder = view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder)

        // Wait for the views to be properly laid out
        viewFinder.post {
            // Keep track of the display in which this view is attached
            displayId = viewFinder.display.displayId

            // Set up the camera and its use cases
            recreateCamera()
        }
    }

    @SuppressLint("RestrictedApi")
    fun toggleCamera() {
        // Flips between back and front; any value other than back becomes front.
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
        startCamera()
    }

    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        val viewFinder = view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder)
        // The current display rotation becomes the initial target rotation of every use case built
        // below.
        val rotation = viewFinder.display.rotation
        // mCameraProvider is lateinit, so return here until recreateCamera has set it.
        if (!::mCameraProvider.isInitialized) {
            MLog.i("camerax 相机初始化失败")
            return
        }

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        pBuilder = Preview.Builder().setTargetAspectRatio(aspectRatio)
                .setTargetRotation(rotation)
        pBuilder?.let { preview = it.build() }


        imageBuilder = ImageCapture.Builder()
            .setTargetAspectRatio(aspectRatio)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setTargetRotation(rotation)
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
        imageBuilder?.let { imageCapture = it.build() }
        analysisBuilder = ImageAnalysis.Builder()
            .setTargetAspectRatio(aspectRatio)
            .setTargetRotation(rotation)

        analysisBuilder?.let { mImageAnalysis = it.build() }

        // The analyzer can then be assigned to the instance
        mImageAnalysis.setAnalyzer(mExecutorService, NoOpAnalyzer())

        // Must unbind the use-cases before rebinding them
        try {
            // Clears any earlier binding, for example before a lens switch, so rebinding the same
            // lifecycle does not conflict.
            mCameraProvider.unbindAll()

            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            mCamera =
                    mCameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
            // Connects the preview output to the PreviewView surface once binding has succeeded.
            preview.setSurfaceProvider(view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder).surfaceProvider)
                // Every touch event is fed to both the tap detector and the scale detector, and is
                // always reported as consumed.
                view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder).setOnTouchListener { view, motionEvent ->
                    gestureDetector?.onTouchEvent(motionEvent)
                    scaleGestureDetector?.onTouchEvent(motionEvent)
                    true
                }

                // The scale detector is created one frame later, so pinches that arrive before
                // then are ignored.
                view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder).post {
                    scaleGestureDetector = ScaleGestureDetector(activity, object : ScaleGestureDetector.OnScaleGestureListener {
                        override fun onScale(detector: ScaleGestureDetector?): Boolean {
                            detector!!.apply {
                                val currentSpan = currentSpan
                                MLog.d("currentSpan=\$currentSpan")
                                // Zooms one step each time the finger span moves more than 5 px
                                // from the reference, then resets the reference. Example: a start
                                // span of 200 and a current span of 207 give one zoom-in step, and
                                // the new reference is 207.
                                if (Math.abs(currentSpan - startSpan) > 5) {
                                    val isZoomIn = currentSpan > startSpan
                                    handleZoom(isZoomIn)
                                    startSpan = currentSpan
                                }
                            }
                            return true
                        }

                        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                            detector!!.let {
                                // Sets the reference span at the start of each pinch so zooming is
                                // relative to this gesture.
                                startSpan = it.currentSpan
                            }
                            return true
                        }

                        override fun onScaleEnd(detector: ScaleGestureDetector?) {

                        }
                    })
                }


        } catch (exc: Exception) {
            // On a binding failure, mCamera keeps its previous value or stays uninitialized.
            MLog.e("Use case binding failed " + exc.message)
        }
    }

    /**
     * Shows the focus marker, converts view coordinates through the PreviewView's metering point
     * factory, and requests focus and metering that cancels itself after 5 seconds. The result is
     * logged on the main executor, and exceptions are caught.
     */
    private fun performFocusMetering(x: Float, y: Float) {
        view!!.findViewById<FocusMarkerLayout>(com.branoro.connect.R.id.focus_marker).focus(x, y)
        val viewFinder = view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder)
        val factory = viewFinder.meteringPointFactory
        val point = factory.createPoint(x, y)
        val action = FocusMeteringAction.Builder(point)
            .setAutoCancelDuration(5, TimeUnit.SECONDS)
            .build()
        val future = mCamera.cameraControl.startFocusAndMetering(action)
        future.addListener(Runnable {
            try {
                val focusResult = future.get()
                MLog.i("isFocusResult=" + focusResult.isFocusSuccessful)
            } catch (e: Exception) {
                MLog.e(e.message + "")
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }


    /**
     * Prefers the back lens, then the front lens, and returns -1 when neither exists. It only
     * checks availability and does not change lensFacing.
     */
    private fun getLensFacing(): Int {
        return when {
            hasBackCamera() -> CameraSelector.LENS_FACING_BACK
            hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
            else -> -1
        }
    }

    private fun hasBackCamera(): Boolean {
        if (mCameraProvider == null) {
            return false
        }
        // A CameraInfoUnavailableException is logged and treated as no back camera.
        return try {
            mCameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)
        } catch (e: CameraInfoUnavailableException) {
            MLog.e("camerax hasBackCamera: " + e.message)
            false
        }

    }

    private fun hasFrontCamera(): Boolean {
        if (mCameraProvider == null) {
            return false
        }
        // Same fallback as hasBackCamera: an unavailable camera info counts as no front camera.
        return try {
            mCameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
        } catch (e: CameraInfoUnavailableException) {
            MLog.e("camerax hasFrontCamera: " + e.message)
            false
        }

    }


    /**
     * Gets the provider asynchronously, stores it on the main executor, and shows a toast and
     * stops when getLensFacing finds no camera. Otherwise it calls startCamera.
     */
    internal fun recreateCamera() {
        activity?.let {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(it)
            cameraProviderFuture.addListener(Runnable {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                mCameraProvider = cameraProviderFuture.get()
                // Stop when no camera is available
                if (getLensFacing() == -1) {
                    Toast.makeText(
                        activity,
                        "无可用的设备cameraId!,请检查设备的相机是否被占用",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@Runnable
                }
                // Build and bind the camera use cases
                startCamera()
            }, ContextCompat.getMainExecutor(requireContext()))
        }

    }

    /**
     * Runs on the main dispatcher within the lifecycle scope, so the launch is cancelled once the
     * fragment is destroyed.
     */
    fun takePicture() = lifecycleScope.launch(Dispatchers.Main) {
        captureImage(imageCapture)
    }


    private fun captureImage(imageCapture: ImageCapture) {
        // Each capture gets a new file in the external pictures directory, named by the current
        // millisecond time.
        outputDirectory = File(
            activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
            "${System.currentTimeMillis()}.jpg"
        )
        val metaData = ImageCapture.Metadata()
        val outputFileOptions =
                ImageCapture.OutputFileOptions.Builder(outputDirectory).setMetadata(metaData).build()

        // The saved and error callbacks run on mExecutorService, not on the main thread.
        imageCapture.takePicture(
            outputFileOptions,
            mExecutorService,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    val msg = "Photo capture failed: ${exc.message}"
                    MLog.e("camerax onError exception:$msg")
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    (activity as? CameraActivity)?.showLoading()
                    // For file-based output, savedUri may be null, so it falls back to a URI built
                    // from the target file.
                    val savedUri = output.savedUri ?: Uri.fromFile(outputDirectory)
                    // The work below runs on the IO scheduler, and the final URI is delivered on
                    // the main thread.
                    Observable.just(savedUri)
                            .flatMap { uri ->
                                val path = requireContext().externalCacheDir?.path
                                var inputStream: InputStream? = null
                                activity?.let {
                                    inputStream = it.contentResolver?.openInputStream(uri)
                                }
                                // The full-size decode is used only for flip detection and for
                                // measuring the original size.
                                val chooseBitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream)
                                val isFlipped = isImageFlipped(chooseBitmap)
                                MLog.i("图片是否反转：$isFlipped 图片像素是${chooseBitmap.width}x${chooseBitmap.height}")
                                // The short side becomes originWidth and the long side becomes
                                // originHeight, so scaling works the same for portrait and
                                // landscape captures.
                                val originWidth = if (chooseBitmap.width > chooseBitmap.height) chooseBitmap.height else chooseBitmap.width
                                val originHeight = if (chooseBitmap.height > chooseBitmap.width) chooseBitmap.height else chooseBitmap.width
                                // Writes a Luban-compressed copy into the external cache, using
                                // maxSize as Luban's ignore threshold in KB.
                                val rotateFile = Luban.with(requireContext()).load(outputDirectory).setTargetDir(path).ignoreBy(maxSize)
                                        .get()[0]
                                if (outputDirectory.exists()) {
                                    outputDirectory.delete()
                                }
                                var srcBitmap = NBSBitmapFactoryInstrumentation.decodeFile(rotateFile.absolutePath)
                                val fileSize = rotateFile.length() / 1024
                                MLog.i("图片大小：$fileSize 是否反转：$isFlipped 图片像素是${srcBitmap.width}x${srcBitmap.height}")
                                val matrix = Matrix()
                                // Mirrors horizontally only for the front lens when isImageFlipped
                                // reports a difference.
                                if (isFlipped && lensFacing == CameraSelector.LENS_FACING_FRONT) {
                                    matrix.setScale(-1f, 1f)
                                }
                                // Takes the larger of the two target-to-original ratios and
                                // applies it only when it lies strictly between 0 and 1, so the
                                // image is never upscaled. Example: target 1080x1440 and original
                                // 3024x4032 give 0.357. When both targets are -1 the scale is
                                // negative and is skipped.
                                val scale = maxOf(targetWidth * 1f / originWidth, targetHeight * 1f / originHeight)
                                MLog.i("缩放的matrix参数：$scale")
                                if (scale > 0 && scale < 1) {
                                    matrix.postScale(scale, scale)
                                }
                                // One createBitmap call applies both the optional mirror and the
                                // scale, with filtering.
                                srcBitmap = Bitmap.createBitmap(
                                        srcBitmap,
                                        0,
                                        0,
                                        srcBitmap.width,
                                        srcBitmap.height,
                                        matrix,
                                        true
                                )
                                MLog.i("图片是否反转：$isFlipped 图片像素是${srcBitmap.width}x${srcBitmap.height} ")
                                val targetFile = File(path, "${System.currentTimeMillis()}.jpg")
                                val fos = FileOutputStream(targetFile)
                                // Example with quality 60 and maxSize 200: a 350 KB Luban output
                                // gives min(30, 60) = 30, while 150 KB gives max(80, 60) = 80.
                                quality = if (fileSize > maxSize) minOf(30, quality) else maxOf(80, quality)
                                srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
                                fos.flush()
                                fos.close()
                                if (rotateFile.exists()){
                                    rotateFile.delete()
                                }
                                MLog.i("图片大小：${targetFile.length() / 1024} 是否反转：$isFlipped 图片像素是${srcBitmap.width}x${srcBitmap.height} ")
                                // From here on, outputDirectory points at the final processed
                                // file, which onFileSaved and confirmImgAction use.
                                outputDirectory = targetFile
                                return@flatMap Observable.just(Uri.fromFile(outputDirectory))
                            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ uri ->
                                uri?.let { onFileSaved(it) }
                            }, CaptureErrorConsumer)

                }
            })
    }

    /**
     * Notifies the activity, then hides the preview and the progress bar on the UI thread.
     */
    private fun confirmPicAction(imageUri: Uri) {
        (activity as? CameraActivity)?.confirmPicAction(imageUri)
        (activity as? CameraActivity)?.runOnUiThread {
            view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder).visibility = View.GONE
            if (view!!.findViewById<ProgressBar>(com.branoro.connect.R.id.progressbar) != null) {
                view!!.findViewById<ProgressBar>(com.branoro.connect.R.id.progressbar).visibility = View.GONE
            }
        }
    }

    /**
     * Acts only on the back lens. Each call flips flashMode between OFF and ON, turns the torch on
     * when leaving OFF, and copies the new mode into imageCapture.
     */
    fun setFlashMode() {
        if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            mCamera.cameraControl.enableTorch(flashMode == ImageCapture.FLASH_MODE_OFF)
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_ON
            } else {
                ImageCapture.FLASH_MODE_OFF
            }
            imageCapture.flashMode = flashMode
        }
    }

    /**
     * The reference span for pinch zoom, updated by the scale listener.
     */
    private var startSpan = 0f


    companion object {

        /**
         * These ratios are doubles that aspectRatio compares with the width-to-height ratio of the
         * screen.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        const val REQUEST_CODE_PERMISSIONS = 10


        /**
         * Argument keys read in onCreateView.
         */
        const val EXTRA_CAMERA_ASPEXT_RATIO = "aspectRatio"
        const val EXTRA_TARGET_WIDTH = "width"
        const val EXTRA_TARGET_HEIGHT = "height"
        const val EXTRA_MAX_SIZE = "maxSize"
        const val EXTRA_QUALITY = "quality"
        const val EXTRA_CAMERA_DIRECTION = "direction"

    }

    /**
     * Before Android N it also sends the legacy media-scan broadcast. It then scans the file with
     * a MIME type derived from its extension, for example jpg gives image/jpeg, and hands the URI
     * to confirmPicAction.
     */
    private fun onFileSaved(savedUri: Uri) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            //noinspection all
            CommonApplication.getAppContext().sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    savedUri
                )
            )
        }
        val mimeTypeMap: MimeTypeMap = MimeTypeMap.getSingleton()
        val extension: String = MimeTypeMap.getFileExtensionFromUrl(savedUri.path)
        val mimeType: String? = mimeTypeMap.getMimeTypeFromExtension(extension)
        //noinspection all
        MediaScannerConnection.scanFile(
            CommonApplication.getAppContext(),
            arrayOf(File(savedUri.path).absolutePath),
            arrayOf(mimeType),
            MediaScanListener
        )
        confirmPicAction(savedUri)
    }


    /**
     * Steps the zoom ratio by 0.1 per call, zooming in only while below the maximum and out only
     * while above 0. Example: 1.0 becomes 1.1. It does nothing when the zoom state is not yet
     * available.
     */
    fun handleZoom(isZoomIn: Boolean) {
        val cameraControl = mCamera.cameraControl
        val zoomState = mCamera.cameraInfo.zoomState
        val currentZoomState = zoomState.value
        if (currentZoomState != null) {
            val maxZoomRatio = currentZoomState.maxZoomRatio
            val currentZoomRatio = currentZoomState.zoomRatio
            var newZoomRatio = currentZoomRatio

            if (isZoomIn) {
                if (newZoomRatio < maxZoomRatio) {
                    newZoomRatio += 0.1f
                }
            } else {
                if (newZoomRatio > 0) {
                    newZoomRatio -= 0.1f
                }
            }
            cameraControl.setZoomRatio(newZoomRatio)
        }
    }

    /**
     * Decodes the final file only to log its size, then recycles it. Even if decoding fails, it
     * returns the file URI as the "uri" extra with RESULT_OK and finishes the activity.
     */
    fun confirmImgAction() {
        try {
            MLog.i("camerax file( ${outputDirectory.absolutePath} ) is exit= ${outputDirectory.exists()} file size=${outputDirectory.length()}")
            val chooseBitmap = NBSBitmapFactoryInstrumentation.decodeFile(outputDirectory.absolutePath)
            MLog.i("图片像素是：${chooseBitmap.width} x ${chooseBitmap.height}")
            chooseBitmap.recycle()
        } catch (e: Exception) {
            MLog.e(e.message + "")
        }

        val intent = Intent()
        intent.putExtra("uri", Uri.fromFile(outputDirectory).toString())
        activity!!.setResult(Activity.RESULT_OK, intent)
        activity!!.finish()
    }

    /**
     * Shows the preview again after confirmPicAction has hidden it.
     */
    fun releaseCamera() {
        view!!.findViewById<PreviewView>(com.branoro.connect.R.id.viewFinder).visibility = View.VISIBLE
    }


    /**
     * Reads the EXIF rotation and rotates by that many degrees when it is positive. It writes a
     * quality-30 JPEG, named by the current milliseconds, into the capturePhoto directory and
     * recycles the bitmap.
     */
    @Throws(IOException::class)
    fun rotateImageOrientation(file: File, capturePhoto: String?): File {
        val inputStream = FileInputStream(file)
        val exifRotation = ImageUtil.getExifRotation(inputStream)
        MLog.i("图片是否需要旋转:${exifRotation > 0}")

        var bm = NBSBitmapFactoryInstrumentation.decodeFile(file.path)
        val rawWidth = bm.width
        val rawHeight = bm.height

        if (exifRotation > 0) {
            val matrix = Matrix()
            matrix.postRotate(exifRotation.toFloat())
            bm = Bitmap.createBitmap(bm, 0, 0, rawWidth, rawHeight, matrix, true);
        }
        val targetFile = File(capturePhoto, "${System.currentTimeMillis()}.jpg")
        val fos = FileOutputStream(targetFile)
        bm.compress(Bitmap.CompressFormat.JPEG, 30, fos)
        fos.flush()
        fos.close()
        bm.recycle()
        return targetFile
    }


    /**
     * Compares the leftmost and rightmost pixel of each row and returns true at the first row
     * where they differ. It returns false only when every row matches, so a 1-pixel-wide bitmap
     * always gives false.
     */
    fun isImageFlipped(bitmap: Bitmap): Boolean {
        val width = bitmap.width
        val height = bitmap.height

        for (y in 0 until height) {
            if (bitmap.getPixel(0, y) != bitmap.getPixel(width - 1, y)) {
                return true
            }
        }
        return false
    }

    /**
     * The remaining overrides only forward lifecycle events to the tracking helpers around the
     * superclass calls.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onStart() {
        NBSFragmentSession.fragmentStartBegin(this)
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
