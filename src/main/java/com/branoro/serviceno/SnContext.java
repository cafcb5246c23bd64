/*
 * Non-null host settings for the module: base app key, service host, image-text detail URL and
 * application Context.
 */
package com.branoro.serviceno;

import android.content.Context;

import androidx.annotation.NonNull;

public interface SnContext {
    @NonNull
    String getBaseAppKey();

    @NonNull
    String getSnHost();


    @NonNull
    String getSnImgTextDetailUrl();

    @NonNull
    Context getApplicationContext();
}
