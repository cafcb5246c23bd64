package com.drarezo.http.rx;

import androidx.annotation.NonNull;

import com.drarezo.http.error.AccessTokenExpiredException;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * retryWhen function for expired tokens: on an AccessTokenExpiredException it logs in again
 * ({@link #requestReLogin}) and, once that succeeds, resubscribes upstream, at most
 * maxRetryCount times per subscription. Every other error, and an expiry past the limit, ends the
 * stream with that error.
 */
public abstract class AbsRequestReLoginFunction<T> implements Function<Observable<Throwable>, ObservableSource<?>> {
    private int maxRetryCount = ExpiredRetry.DEFAULT_MAX_RETRY;

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    @Override
    public ObservableSource<?> apply(@NonNull Observable<Throwable> errors) {
        final AtomicInteger retries = new AtomicInteger();
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@NonNull Throwable t) {
                if (t instanceof AccessTokenExpiredException && retries.getAndIncrement() < maxRetryCount) {
                    return requestReLogin((AccessTokenExpiredException) t).take(1);
                }
                return Observable.error(t);
            }
        });
    }

    /** Logs in again; an item means success (upstream is then retried), an error ends the stream. */
    @NonNull
    public abstract Observable<T> requestReLogin(@NonNull AccessTokenExpiredException e);
}
