/*
 * Error-to-result handler whose report does nothing; because needToReport stays false, report is
 * never reached anyway.
 */
package com.drarezo.http.rx;

import android.content.Context;

import androidx.annotation.NonNull;

public class OnHttpErrorNoReport<T> extends AbstractOnHttpError<T> {

    public OnHttpErrorNoReport(Context context) {
        super(context);
    }

    @Override
    public void report(@NonNull Context context, @NonNull Throwable throwable) {

    }
}
