package com.drarezo.filedownloader.http;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor of the file downloader: keeps the headers of the last download response
 * (Content-Length, X-Md5) and the X-Md5 the server sent for each URL, until the download completes.
 */
public class Md5Interceptor implements Interceptor {
    private static final Map<String, String> MD5_BY_URL = new ConcurrentHashMap<>();

    private final Context context;
    private volatile okhttp3.Headers lastHeaders;

    public Md5Interceptor(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        lastHeaders = response.headers();
        String md5 = response.header("X-Md5");
        if (md5 != null) {
            MD5_BY_URL.put(chain.request().url().toString(), md5);
        }
        return response;
    }

    /** A header of the last download response, or null. */
    public String getHeader(String name) {
        okhttp3.Headers headers = lastHeaders;
        return headers == null ? null : headers.get(name);
    }

    public static String getMd5(String url) {
        return url == null ? null : MD5_BY_URL.get(url);
    }

    public static void removeMd5(String url) {
        if (url != null) {
            MD5_BY_URL.remove(url);
        }
    }
}
