/*
 * Packs the app's local log folder into a zip in the cache directory and posts it as a multipart
 * form to a fixed log-upload endpoint. go delays uploadLog by five seconds on a Handler tied to
 * the calling thread's Looper, so go must be called from a thread that has one, such as the main
 * thread. uploadLog zips on an IO scheduler, sends the request in the next step and only logs the
 * response message or the error. logTag supplies the username and package name that are sent with
 * the file.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.os.Handler;

import com.google.gson.Gson;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.commonui.CommonApplication;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@NBSInstrumented
public class UpLoadLocalLogUtil {

    public static void go(final Activity activity) {
        new Handler().postDelayed(() -> uploadLog(activity), 5000);
    }


    /**
     * Returns a JSON object string with username and applicationId, which is sent as the tag form
     * field.
     */
    public static String logTag() {
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("username", MIMClient.getUsername());
        tagMap.put("applicationId", CommonApplication.getApp().getPackageName());
        return new Gson().toJson(tagMap);
    }

    public static void uploadLog(Activity activity) {
        Observable.fromCallable(() -> {
            File file = new File(MLog.getLogFolderPath(activity));
            // The zip name joins the string resource named connect, the current uid and a
            // timestamp of month, day, hour, minute and second, all separated by underscores; the
            // timestamp has no year.
            String json = activity.getString(
                    activity.getResources().getIdentifier("connect",
                            "string", activity.getPackageName())) + "_" +
                    MucSdk.uid() + "_" + new SimpleDateFormat("MM_dd_HH_mm_ss").format(new Date());
            File fileTmp = new File(activity.getCacheDir(), json);
            ZipUtils.zipFile(file,fileTmp);
            return fileTmp;
        })
                .subscribeOn(Schedulers.io())
                .map((file) -> {
                    // Runs on the IO thread after zipping. The upload call blocks, and 60-second
                    // read, write and connect timeouts limit how long it can take.
                    OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
                    //创建OkHttpClient
                    builder.readTimeout(60, TimeUnit.SECONDS);
                    builder.writeTimeout(60, TimeUnit.SECONDS);
                    builder.connectTimeout(60, TimeUnit.SECONDS);
                    OkHttpClient mOkHttpClient = builder instanceof OkHttpClient.Builder ? NBSOkHttp3Instrumentation.builderInit(builder) : builder.build();
                    // The archive is sent under the form field uploadfile with its cache file name
                    // and labelled with the image/png media type, alongside the tag field.
                    RequestBody fileRequest = RequestBody.create(MediaType.parse("image/png"), file);
                    //创建RequestBody
                    MultipartBody multipartBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("uploadfile", file.getName(), fileRequest)
                            .addFormDataPart("tag", logTag())
                            .build();
                    //创建Request
                    Request request = new Request.Builder()
                            .post(multipartBody)
                            .url("https://upload.example/packService/log/uploadLog")
                            .build();
                    //执行请求
                    Response response = mOkHttpClient.newCall(request).execute();
                    return response;
                })
                .doOnError((throwable)->{
                    // Shows the failure message as a short toast; the subscriber below also logs
                    // it.
                    ToastUtils.showShort(CommonApplication.getApp(),throwable.getMessage());
                })
                .subscribe(response ->
                        MLog.e("UpLoadLocalLogUtil=" + response.message()),
                        throwable -> MLog.e("UpLoadLocalLogUtil error=" + throwable.getMessage()));
    }
}
