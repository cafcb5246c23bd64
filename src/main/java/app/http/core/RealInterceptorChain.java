/*
 * Walks a list of interceptors by position. Each proceed builds a chain for the next index and
 * hands it to the interceptor at the current index, so the calls nest until one interceptor
 * returns without proceeding.
 */
package app.http.core;

import com.huawei.location.lite.common.http.exception.OnErrorException;
import com.huawei.location.lite.common.http.exception.OnFailureException;

import java.io.IOException;
import java.util.List;

import app.sdk.location.common.net.http.error.ErrorMessages;
import app.sdk.location.common.net.http.request.HttpRequest;

/**
 * 具体的拦截器链
 *
 */
public class RealInterceptorChain implements Interceptor2.Chain {

    public List<Interceptor2> interceptors;

    public HttpRequest request;

    public HttpClient2 client;

    public HttpCall call;

    public int index;

    public RealInterceptorChain(HttpClient2 client,
                                HttpRequest request,

                                List<Interceptor2> interceptors,
                                int index,
                                HttpCall call) {
        this.client = client;
        this.request = request;
        this.interceptors = interceptors;
        this.index = index;
        this.call = call;
    }

    @Override
    public HttpRequest request() {
        return request;
    }

    @Override
    public HttpResponse proceed(HttpRequest request) throws IOException, OnFailureException, OnErrorException {

        // Proceeding past the last interceptor is treated as a programming error, so the final
        // interceptor must produce a response without calling proceed.
        if (index >= interceptors.size()) {
            throw new AssertionError();
        }

        // The new chain carries the request passed in, which may have been replaced, so later
        // interceptors see it; this chain's own request and index stay unchanged.
        RealInterceptorChain next = new RealInterceptorChain(client, request, interceptors, index + 1, call);
        HttpResponse response = interceptors.get(index).intercept(next);

        // A null from any interceptor becomes an OnFailureException, so callers get either a
        // response or an exception.
        if (response == null) {
            throw new OnFailureException(ErrorMessages.getMessage(10307));
        }
        return response;
    }

    public HttpCall getCall() {
        return call;
    }
}
