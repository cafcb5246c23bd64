package com.branoro.rest.result;

import android.content.Context;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of an organization request: onSuccess for each answer, onFailed for an error (also
 * for an error thrown by onSuccess). It is a Disposable, so a running request can be cancelled.
 */
public abstract class OrgObserver<T> extends DisposableObserver<T> {
    public final Context context;

    public OrgObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable e);

    @Override
    public void onNext(T t) {
        try {
            onSuccess(t);
        } catch (Throwable e) {
            onFailed(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailed(e);
    }

    @Override
    public void onComplete() {
    }
}
