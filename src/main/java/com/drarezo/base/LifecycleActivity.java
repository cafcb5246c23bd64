/*
 * Provides an activity base that carries the rxlifecycle2 provider over androidx Lifecycle events
 * and exposes it through the CardProvider overrides. The activity also returns itself as both
 * context and lifecycle owner.
 */
package com.drarezo.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import app.display.CardProvider;

import io.reactivex.Observable;

public abstract class LifecycleActivity extends DayNightActivity implements CardProvider {

    public final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return provider.bindToLifecycle();
    }

    @NonNull
    @Override
    public Observable<Lifecycle.Event> lifecycle() {
        return provider.lifecycle();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull Lifecycle.Event event) {
        return provider.bindUntilEvent(event);
    }

    @NonNull
    @Override
    public Context getContext() {
        return this;
    }


    @NonNull
    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The activity is its own owner for its whole life, unlike the fragment bases, which hand
        // out their view lifecycle owner.
        return this;
    }

}
