/*
 * A Fragment that hosts a QrCodeScanView, forwards its lifecycle events to that view and passes
 * decoded results to an AnalyzeCallback. Camera results, and images or files decoded through
 * FileDecoder, all come back through onResult, because the fragment registers itself as the
 * ValueCallback. Unless full-screen scanning is enabled, the fragment also acts as the
 * preview-rect provider. It then limits decoding to a band around the ScanBoxView frame and caches
 * that band in mScanRect. enableFullscreenScan and the callback must be set before onViewCreated,
 * and methods that call requireView throw if the view does not exist.
 */
package com.drarezo.wx.scan

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.branoro.utils.ScreenUtils
import com.meicoud.wx.scan.R
import com.branoro.brcode.activity.ScanFragment
import com.branoro.brcode.result.AnalyzeCallback
import com.branoro.brcode.view.ScanBoxView
import com.branoro.commonui.util.ScreenUtil
import com.tencent.tmf.scan.api.FileDecoder
import com.tencent.tmf.scan.api.IPreviewRectProvider
import com.tencent.tmf.scan.api.QrCodeScanView
import com.tencent.tmf.scan.api.ValueCallback

class WxScanFragment : Fragment(), ScanFragment, ValueCallback<String>, IPreviewRectProvider {
    var mAnalyzeCallback: AnalyzeCallback? = null
    /**
     * Computed once by getPreviewRect and never cleared, so later resizing or setScanMode does not
     * change the region used for scanning.
     */
    var mScanRect: Rect? = null
    /**
     * Read only in onViewCreated; changing it afterwards has no effect.
     */
    var enableFullscreenScan: Boolean = false
    /**
     * Uses the fragment's own application context rather than ctx; if the fragment is not
     * attached, nothing is decoded and no callback ever fires.
     */
    override fun decodeBitmap(ctx: Context, bmp: Bitmap) {
        context?.let {
            FileDecoder.get().decode(it.applicationContext, System.currentTimeMillis(), bmp, this)
        }
    }

    override fun decodeFile(ctx: Context, filePath: String) {
        context?.let {
            FileDecoder.get().decode(it.applicationContext, System.currentTimeMillis(), filePath, this)
        }
    }

    /**
     * Does the same thing as the torch checkbox, but does not update the checkbox's checked state.
     */
    fun flashAction(action: Boolean) {
        if (action) {
            requireView().findViewById<QrCodeScanView>(R.id.scan_view)?.setFlashLightOn()
        } else {
            requireView().findViewById<QrCodeScanView>(R.id.scan_view)?.setFlashLightOff()
        }
    }

    /**
     * Scan area widened to the full view width and extended by 100px above and below;
     * falls back to the whole screen.
     */
    override fun getPreviewRect(): Rect {
        return mScanRect ?: run {
            val box = requireView().findViewById<ScanBoxView>(R.id.scan_box_view)
            // The box rect is computed against the fragment view's height, or the screen height
            // when there is no view.
            mScanRect = box?.getScanBoxAreaRect(view?.height ?: ScreenUtils.getScreenHeight(requireContext()))
            mScanRect?.let {
                // Example: with a box from top 80 to bottom 600, the top becomes max(80 - 100, 0)
                // = 0 and the bottom becomes 700; the bottom is not clamped to the view height.
                val rectTop = (it.top - 100).coerceAtLeast(0)
                it.left = 0
                it.top = rectTop
                it.right = (view?.width ?: ScreenUtils.getScreenWidth(requireContext()))
                it.bottom += 100
            }
            // The whole screen is used when the box view is missing or returns no rect; also then
            // caches this result.
            mScanRect ?: Rect(0, 0, ScreenUtils.getScreenWidth(requireContext()), ScreenUtils.getScreenHeight(requireContext()))
        }.also { mScanRect = it }
    }


    override fun setAnalyzeCallback(analyzeCallback: AnalyzeCallback?) {
        this.mAnalyzeCallback = analyzeCallback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is reached only when a callback exists and declines the result; with no callback
        // set, the result is dropped.
        if (mAnalyzeCallback != null && !mAnalyzeCallback!!.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qrcode, container, false)
    }

    override fun onDestroyView() {
        // The scan view is torn down before the callback is told and before super, while
        // requireView still returns the view.
        requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.onDestroy()
        mAnalyzeCallback?.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.onResume()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAnalyzeCallback?.onViewCreated(this, view)
        // The scan view is created before the result callback and preview provider are attached.
        requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.onCreate()
        requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.setResultCallback(this)
        // In full-screen mode no provider is set, so the scan view decodes with its own default
        // region.
        if (!enableFullscreenScan) {
            requireView().findViewById<QrCodeScanView>(R.id.scan_view)!!.setPreviewProvider(this)
        }
        requireView().findViewById<CheckBox>(R.id.torch_btn)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requireView().findViewById<QrCodeScanView>(R.id.scan_view)?.setFlashLightOn()
            } else {
                requireView().findViewById<QrCodeScanView>(R.id.scan_view)?.setFlashLightOff()
            }
        }

    }


    override fun setScanMode(barcode: Boolean) {
        if (barcode) {
            // Barcode mode widens the box to 350 dp, compared with 250 dp for QR codes; the width
            // is set before setIsBarcode.
            requireView().findViewById<ScanBoxView>(R.id.scan_box_view)?.setRectWidth(ScreenUtil.dip2px(activity, 350f))
        } else {
            requireView().findViewById<ScanBoxView>(R.id.scan_box_view)?.setRectWidth(ScreenUtil.dip2px(activity, 250f))
        }
        requireView().findViewById<ScanBoxView>(R.id.scan_box_view)?.setIsBarcode(barcode)
    }

    override fun onResult(result: String?) {
        // A null or empty result counts as a failure, and no bitmap is passed.
        if (result == null || result.isEmpty()) {
            mAnalyzeCallback?.onAnalyzeFailed(null)
        } else {
            // The text is wrapped in a ZXing Result with no raw bytes or points and is always
            // tagged QR_CODE, even in barcode mode.
            val qrResult = Result(result, null, null, BarcodeFormat.QR_CODE)
            mAnalyzeCallback?.onAnalyzeSuccess(null, qrResult)
        }
    }
}
