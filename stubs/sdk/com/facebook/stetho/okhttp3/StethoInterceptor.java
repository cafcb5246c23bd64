// Stand-in for Stetho's OkHttp interceptor (com.facebook.stetho:stetho-okhttp3): the served AAR
// is built on the old support library. Stetho shows traffic in Chrome's inspector, which is not
// attached here, so each call is passed on unchanged.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
