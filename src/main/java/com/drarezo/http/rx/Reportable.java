/*
 * Two-step hook: needToReport decides whether to report, and report sends the error along with a
 * context.
 */
package com.drarezo.http.rx;

import android.content.Context;

import androidx.annotation.NonNull;

public interface Reportable {
    boolean needToReport(@NonNull Throwable e);

    void report(@NonNull Context context, @NonNull Throwable e);

}
