package com.branoro.glide.model;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a GlideUrl's body over OkHttp (the form of Glide's okhttp3 integration). fetchStream
 * runs the call on the calling thread, for the avatar interceptors that already run on Glide's
 * source thread; loadData does the same for Glide. The stream is a ContentLengthInputStream, which
 * McStreamEncoder checks against the Md5 option when it caches the file.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

    /**
     * The md5 the downloaded file must have; empty or absent means no check.
     */
    public static final Option<String> Md5 = Option.memory("com.branoro.glide.model.OkHttpStreamFetcher.Md5");

    private final Call.Factory client;
    private final GlideUrl url;
    private final Options options;
    private InputStream stream;
    private ResponseBody responseBody;
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url, Options options) {
        this.client = client;
        this.url = url;
        this.options = options;
    }

    public InputStream fetchStream(@NonNull Priority priority) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        call = client.newCall(requestBuilder.build());
        Response response = call.execute();
        responseBody = response.body();
        if (!response.isSuccessful() || responseBody == null) {
            throw new HttpException(response.message(), response.code());
        }
        long contentLength = responseBody.contentLength();
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            callback.onDataReady(fetchStream(priority));
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
