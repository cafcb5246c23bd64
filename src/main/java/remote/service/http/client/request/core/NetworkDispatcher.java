package remote.service.http.client.request.core;

import android.os.Handler;
import android.os.Looper;

import com.branoro.common.sdk.util.URL;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The liveness SDK's uploads: files and form values posted as one multipart request.
 */
public final class NetworkDispatcher {
    public static final NetworkDispatcher INSTANCE = new NetworkDispatcher();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** Where the check's points are sent: under the server the app is set to. */
    public static String url = URL.server() + "/solrevan/point";
    private static final OkHttpClient client = new OkHttpClient();

    private NetworkDispatcher() {
    }

    /**
     * Posts files and params to url; async enqueues the call, else it runs on the calling thread.
     * The callbacks (either may be null) get the failure's message or the response.
     */
    public static void send(String url, Map<String, File> files, Map<String, String> params,
                            Function1<String, ?> errorCallback, Function1<Response, ?> responseCallback, boolean async) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        Call call = client.newCall(new Request.Builder().url(url).post(body.build()).build());
        if (async) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    if (errorCallback != null) errorCallback.invoke(String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call c, Response response) {
                    if (responseCallback != null) responseCallback.invoke(response);
                    response.close();
                }
            });
            return;
        }
        try (Response response = call.execute()) {
            if (responseCallback != null) responseCallback.invoke(response);
        } catch (IOException e) {
            if (errorCallback != null) errorCallback.invoke(String.valueOf(e.getMessage()));
        }
    }
}
