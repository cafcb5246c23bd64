package com.branoro.brcode.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.Result;
import com.branoro.brcode.activity.ScanFragment;

/**
 * The scanner's plain answer: a decoded code goes back to the screen that opened the scanner
 * ("SCAN_RESULT", "SCAN_RESULT_TYPE") and the scanner closes; a miss leaves it scanning.
 */
public class DefaultAnalyzeCallback implements AnalyzeCallback {
    public final Context context;

    public DefaultAnalyzeCallback(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onAnalyzeSuccess(@Nullable Bitmap bitmap, @NonNull Result result) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent data = new Intent();
            data.putExtra("SCAN_RESULT", result.getText());
            data.putExtra("SCAN_RESULT_TYPE", result.getBarcodeFormat() == null ? "" : result.getBarcodeFormat().toString());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
    }

    @Override
    public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }
}
