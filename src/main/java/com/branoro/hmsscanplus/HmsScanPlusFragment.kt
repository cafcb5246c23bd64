/*
 * Hosts a camera scan view inside a fragment and also decodes still images on request, sending
 * every decode result through onResult to the registered AnalyzeCallback as a ZXing Result. The
 * callback must be set through setAnalyzeCallback before the view is created if it should see
 * onViewCreated, and results that arrive while no callback is set are dropped. onViewCreated
 * builds the RemoteView. The lifecycle overrides forward start, resume, pause, stop and destroy to
 * it, each null-safe, so calls made before the view exists do nothing. Decoding from a path reads
 * the file off the main thread and decodes the bitmap back on the main thread.
 */
package com.branoro.hmsscanplus

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.google.zxing.BarcodeFormat
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import com.branoro.brcode.activity.ScanFragment
import com.branoro.brcode.result.AnalyzeCallback
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@NBSInstrumented
open class HmsScanPlusFragment : Fragment(), ScanFragment {

    private var mRemoteView: RemoteView? = null

    private var mAnalyzeCallback: AnalyzeCallback? = null

    /**
     * Decodes synchronously on the caller's thread in photo mode and reports through the same
     * onResult path as live scans.
     */
    override fun decodeBitmap(context: Context, bitmap: Bitmap) {
        val options = HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()
        val hmsScans = ScanUtil.decodeWithBitmap(activity, bitmap, options);
        onResult(hmsScans)
    }

    /**
     * The file is read on an io thread, then the bitmap decode and onResult run on the main
     * thread. If the callable yields null, RxJava 2 rejects the null value and the error branch
     * only prints the stack trace, so no result is reported.
     */
    override fun decodeFile(context: Context, filePath: String) {
        // io 线程读取文件生成 bitmap
        Observable.fromCallable(DecodeFileCallable(filePath))
                .subscribeOn(Schedulers.io())
                // main 线程处理扫描结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val options: HmsScanAnalyzerOptions? = HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create()
                    val result: Array<HmsScan>? = ScanUtil.decodeWithBitmap(activity, it, options)
                    onResult(result)
                }, { t -> t.printStackTrace() })
    }

    override fun setScanMode(barcode: Boolean) {
        // 这里简单处理，暂时不切换由HMS SDK解码时由 HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create() 决定
    }

    /**
     * Flips the torch state on each call and does nothing before the view has been created.
     */
    fun flashAction(action: Boolean) {
        mRemoteView?.switchLight()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Defaults to consumed, so with no callback set super is never called. A callback that
        // returns false, for example for a request code it does not handle, lets the default
        // handling run.
        var consume = true
        if (null != mAnalyzeCallback) {
            consume = mAnalyzeCallback!!.onActivityResult(this, requestCode, resultCode, data)
        }
        if (!consume) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container)
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_hms_scan_plus, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this)
        return view
    }

    override fun onDestroyView() {
        // Releases the scan view along with the view hierarchy. mRemoteView is not cleared here,
        // so the next onViewCreated replaces it.
        mRemoteView?.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        mRemoteView?.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    /**
     * Only the first scan is used, and a null array, an empty array or empty content reports
     * nothing. Any scan type other than QR code is reported as CODABAR, so a one-dimensional
     * barcode arrives as CODABAR with its raw value intact. Raw bytes and result points are passed
     * as null. Exceptions thrown here, including those from the callback, are printed and
     * swallowed.
     */
    fun onResult(results: Array<out HmsScan>?) {
        try {
            val content = results?.getOrNull(0)?.originalValue
            val scanType = results?.getOrNull(0)?.scanType // 二维码还是条形码
            if (!content.isNullOrEmpty()) {
                val format: BarcodeFormat = if (scanType != HmsScanBase.QRCODE_SCAN_TYPE) {
                    BarcodeFormat.CODABAR
                } else {
                    BarcodeFormat.QR_CODE
                }
                mAnalyzeCallback?.onAnalyzeSuccess(null, com.google.zxing.Result(content, null, null, format))
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onResume() {
        NBSFragmentSession.fragmentResumeBegin(this)
        super.onResume()
        mRemoteView?.onResume()
        NBSFragmentSession.fragmentResumeEnd(this)
    }

    override fun onStart() {
        NBSFragmentSession.fragmentStartBegin(this)
        super.onStart()
        mRemoteView?.onStart()
        NBSFragmentSession.fragmentStartEnd(this)
    }

    override fun onStop() {
        super.onStop()
        mRemoteView?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the RemoteView exists, so the callback sees the inflated layout without the
        // preview.
        mAnalyzeCallback?.onViewCreated(this, view)
        // 扫描格式配置
        mRemoteView = RemoteView.Builder().setContext(activity).setFormat(8191).build()
        // The scan view is created with the saved state, wired to onResultCallback and inserted at
        // index 0 of the root. The root must be a RelativeLayout or the cast throws, and index 0
        // keeps the preview beneath the layout's other children.
        mRemoteView?.onCreate(savedInstanceState)
        // 扫描结果回调
        mRemoteView?.setOnResultCallback(onResultCallback)
        (view as RelativeLayout).addView(mRemoteView, 0)

        val light: CheckBox? = view.findViewById(R.id.torch_btn)
        // Any checked change flips the light, so the checkbox and the torch stay in step only if
        // nothing else toggles it, such as flashAction.
        light?.setOnCheckedChangeListener { _, _ -> mRemoteView?.switchLight() }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @NBSInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @NBSInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun setAnalyzeCallback(analyzeCallback: AnalyzeCallback?) {
        mAnalyzeCallback = analyzeCallback
    }

    /**
     * Routes live camera results into the same onResult path used for bitmap and file decodes.
     */
    private val onResultCallback = object : OnResultCallback {
        override fun onResult(results: Array<out HmsScan>?) {
            this@HmsScanPlusFragment.onResult(results)
        }
    }
}
