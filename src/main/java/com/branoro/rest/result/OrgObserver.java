package com.branoro.rest.result;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarezo.http.rx.McObserver;

/**
 * Observer of an organization request: an McObserver (onSuccess, onFailed, onFinal; a Result
 * answer is checked by its code) whose errors are not reported.
 */
public abstract class OrgObserver<T> extends McObserver<T> {

    public OrgObserver(@NonNull Context context) {
        super(context);
    }
}
