package com.branoro.brcode.result;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.branoro.brcode.activity.ScanFragment;

/**
 * What a scanner reports to: a decoded code or a miss, the results of screens it opened (album), and
 * the scanner view's life and button clicks.
 */
public interface AnalyzeCallback {

    void onAnalyzeSuccess(@Nullable Bitmap bitmap, @NonNull Result result);

    void onAnalyzeFailed(@Nullable Bitmap bitmap);

    /**
     * @return true when the result was taken here
     */
    boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data);

    default void onViewCreated(@NonNull Fragment fragment, @NonNull View view) {
    }

    default void onClick(@NonNull View view, @Nullable Fragment fragment) {
    }

    default void onDestroy() {
    }
}
