/*
 * Zips the app's log folder into the cache directory, posts it as a multipart form to a fixed URL,
 * and shows the outcome as a toast. uploadLogs chains the steps with RxJava: LogZipper builds the
 * zip on an io thread, UploadFunction sends it on that same thread, and SuccessConsumer or
 * ErrorConsumer receives the result. Without an observeOn, both consumers run on that io thread.
 * Any exception from zipping or sending goes to ErrorConsumer. A non-2xx response still goes to
 * SuccessConsumer.
 */
package app.logupload

import android.app.Activity
import com.branoro.web.plugin.UpLoadLocalLogUtil
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.ToastUtils
import com.branoro.common.sdk.util.ZipUtils
import com.branoro.commonui.CommonApplication
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class LogUploader {
    companion object UploadCompanion {
        /**
         * Each call builds a new zip and starts a new upload, and nothing is returned to the
         * caller.
         */
        fun uploadLogs(activity: Activity) {
            Observable.fromCallable(LogZipper(activity))
                    .subscribeOn(Schedulers.io())
                    .map(UploadFunction)
                    .subscribe(SuccessConsumer, ErrorConsumer)
        }

        @NBSInstrumented
        class LogZipper(private val activity: Activity) : Callable<File>{
            override fun call(): File {
                return zipLogs()
            }

            private fun zipLogs(): File {
                val logFile = File(MLog.getLogFolderPath(activity))
                // getIdentifier returns 0 when no string resource named "connect" exists, and
                // getString(0) then throws Resources.NotFoundException, which ends at
                // ErrorConsumer.
                val identifier = activity.resources.getIdentifier("connect", "string", activity.packageName)
                val prefix = activity.getString(identifier) + "_" + MucSdk.uid() + "_"
                // The name has no year and no extension: with resource text "X" and uid 42 at
                // 14:05:09 on 3 March, it is "X_42_03_03_14_05_09".
                val sdf = SimpleDateFormat("MM_dd_HH_mm_ss")
                val zipFile = File(activity.cacheDir, prefix + sdf.format(Date()))
                ZipUtils.zipFile(logFile, zipFile)
                return zipFile
            }
        }

        @NBSInstrumented
        object UploadFunction : Function<File, Response> {
            override fun apply(t: File): Response {
                return upload(t)
            }

            private fun upload(file: File): Response {
                // A new client is built for every upload, with connect, read and write timeouts of
                // 60 seconds each.
                val httpClient = OkHttpClientFactory.createClientBuilder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .build()
                // The zip is sent with the media type image/png, whatever its real content is.
                val fileBody = RequestBody.create(MediaType.parse("image/png"), file)
                val requestBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadfile", file.name, fileBody)
                        .addFormDataPart("tag", UpLoadLocalLogUtil.logTag())
                        .build()
                val request = Request.Builder()
                        .post(requestBody)
                        .url("https://devtools.example/packService/log/uploadLog")
                        .build()

                // execute() blocks the io thread until the response arrives, and an IOException
                // here goes to ErrorConsumer.
                return httpClient.newCall(request).execute()
            }
        }

        object SuccessConsumer : Consumer<Response> {
            override fun accept(t: Response) {
                showResult(t)
            }

            private fun showResult(response: Response) {
                // isSuccessful is true only for HTTP codes 200 through 299.
                if (response.isSuccessful) {
                    ToastUtils.showShort(CommonApplication.getApp(), "success!")
                } else {
                    // For other codes the toast shows the HTTP reason phrase, for example "Not
                    // Found" for a 404.
                    ToastUtils.showShort(CommonApplication.getApp(), response.message())
                }
            }
        }

        object ErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                showError(t)
            }

            private fun showError(e: Throwable) {
                // The message of a throwable can be null, and that null is passed straight to the
                // toast.
                ToastUtils.showShort(CommonApplication.getApp(), e.message)
            }

        }
    }
}
