/*
 * Adapts an OkHttp Callback to two function callbacks. A failure becomes an ApiResult with code -1
 * that is passed to the error function through NetworkDispatcher's handler. A response goes
 * straight to the response function. The two paths differ in thread: the error function runs on
 * the thread that handler serves, and the response function runs on OkHttp's callback thread.
 */
package q.a.a.a.a.net;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import remote.service.http.client.request.core.NetworkDispatcher;

public final class ResultCallback implements Callback {

    public final Function1 errorCallback;

    public final Function1 responseCallback;

    public ResultCallback(Function1 errorCallback, Function1 responseCallback) {
        this.errorCallback = errorCallback;
        this.responseCallback = responseCallback;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull final IOException e) {
        NetworkDispatcher dispatcher = NetworkDispatcher.INSTANCE;
        // Posting moves the error callback off OkHttp's thread; the exception is final so the
        // posted Runnable can capture it.
        NetworkDispatcher.handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public final void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Function1 callback = ResultCallback.this.errorCallback;
                if (callback != null) {
                    String message = e.getMessage();
                    // An IOException without a message yields an empty message rather than null,
                    // because ApiResult's message is marked NotNull.
                    if (message == null) {
                        message = "";
                    }
                    callback.invoke(new ApiResult(-1, message, null));
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) {
        // Unlike errorCallback, there is no null check here, so responseCallback must be non-null.
        // Nothing here reads or closes the response; that is left to the function.
        this.responseCallback.invoke(response);
    }
}
