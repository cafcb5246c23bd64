/*
 * Shows a signature drawing pad and returns the saved image path to the caller. Complete saves
 * only when the pad holds a signature. Saving writes a timestamped .jpg into the external cache
 * directory on an IO thread, then delivers the path on the main thread as the "SignFilePath" extra
 * with RESULT_OK. Retry clears the pad, and Back closes the screen without a result. The nested
 * listener, mapper and consumers reach the activity and its view through the CompleteClickListener
 * they hold.
 */
package com.drarezo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.drarezo.log.MLog
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.widget.SignatureView
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

/**
 * 签名画板，完成后返回签名图片路径
 */
@NBSInstrumented
class SignatureCanvasActivity : McBaseActivity() {


    /**
     * Left non-private because the nested save and check code reads it; like the other lazy views,
     * it must first be accessed after setContentView.
     */
    val mSignView by lazy { findViewById<SignatureView>(R.id.signView) }
    private val ivBack by lazy { findViewById<ImageView>(R.id.ivBack) }
    private val btnComplete by lazy { findViewById<Button>(R.id.btnComplete) }
    private val btnRetry by lazy { findViewById<Button>(R.id.btnRetry) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_canvas)
        ivBack.setOnClickListener { finish() }
        btnComplete.setOnClickListener(CompleteClickListener(this))
        btnRetry.setOnClickListener { mSignView.clear() }

    }


    override fun getActionBarTitle(): Int {
        return R.string.user_sign;
    }

    /**
     * Tells the base class to show no action bar; the layout's ivBack handles going back.
     */
    override fun hasActionbar(): Boolean {
        return false;
    }

    internal class CompleteClickListener(val activity: SignatureCanvasActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // sigstatus is checked so that an empty pad is not written to disk.
            if (activity.mSignView.sigstatus) {//有签名数据
                // The value 0 only starts the chain. The mapper runs on an IO thread, and the
                // result or error is handled on the main thread.
                Observable
                        .just(0)
                        .map(SaveSignatureMapper(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SignResultConsumer(this), (SignErrorConsumer(this)))

            } else {
                ToastUtils.showShort(activity, R.string.sign_empty)
            }
        }

        /**
         * Logs the failure and shows its message as a toast, including IOException from saving.
         */
        private class SignErrorConsumer(val listener: CompleteClickListener) : Consumer<Throwable> {
            override fun accept(t: Throwable) {

                MLog.e(t)
                listener.activity.runOnUiThread(ShowErrorToastRunnable(this, t))
            }

            private class ShowErrorToastRunnable(private val consumer: SignErrorConsumer, private val error: Throwable) : Runnable {
                override fun run() {
                    ToastUtils.showShort(consumer.listener.activity, error.message)
                }
            }
        }


        private class SignResultConsumer(val listener: CompleteClickListener) : Consumer<String> {
            /**
             * Passes the image path back to the caller under "SignFilePath" and closes the screen.
             */
            override fun accept(filePath: String) {
                val intent = Intent()
                intent.putExtra("SignFilePath", filePath)
                listener.activity.setResult(Activity.RESULT_OK, intent)
                listener.activity.finish()


            }
        }


        // 将签名图片写入缓存目录并返回路径
        private class SaveSignatureMapper(private val listener: CompleteClickListener) : Function<Int, String> {
            /**
             * Declares IOException so that a failed save reaches SignErrorConsumer through the
             * Observable.
             */
            @Throws(IOException::class)
            override fun apply(t: Int): String {
                val context = listener.activity.context
                val rootDir = context!!.externalCacheDir
                // The name is the current time in milliseconds plus ".jpg", giving each save its
                // own file.
                val fileName = System.currentTimeMillis().toString() + ".jpg"
                val picFile = File(rootDir, fileName)

                // The view writes the image to this path before the same path is returned.
                listener.activity.mSignView.save(picFile.absolutePath)
                return picFile.absolutePath
            }
        }
    }
}
