package com.drarezo.base;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * A screen or card host as its callers see it: its context, its lifecycle, and a transformer
 * that ends an Rx stream when that lifecycle is destroyed.
 */
public interface McLifecycleProvider extends LifecycleOwner {

    Context getContext();

    <T> LifecycleTransformer<T> bindToLifecycle();
}
