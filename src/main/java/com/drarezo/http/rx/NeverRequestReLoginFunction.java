package com.drarezo.http.rx;

import androidx.annotation.NonNull;

import com.drarezo.http.error.AccessTokenExpiredException;

import io.reactivex.Observable;

/** A re-login function that never logs in: an expired token ends the stream with its error. */
public class NeverRequestReLoginFunction<T> extends AbsRequestReLoginFunction<T> {
    @NonNull
    @Override
    public Observable<T> requestReLogin(@NonNull AccessTokenExpiredException e) {
        return Observable.error(e);
    }
}
