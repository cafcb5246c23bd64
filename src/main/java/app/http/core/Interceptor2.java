/*
 * One link in a request pipeline: intercept receives a Chain, may read or replace its request, and
 * gets the response from later links through proceed.
 */
package app.http.core;

import com.huawei.location.lite.common.http.exception.OnErrorException;
import com.huawei.location.lite.common.http.exception.OnFailureException;

import java.io.IOException;

import app.sdk.location.common.net.http.request.HttpRequest;

public interface Interceptor2 {

    HttpResponse intercept(Chain chain) throws IOException, OnFailureException, OnErrorException;

    interface Chain {

        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException, OnFailureException, OnErrorException;
    }
}
