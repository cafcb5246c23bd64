package com.branoro.brcode.activity;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.branoro.brcode.R;
import com.branoro.brcode.fragment.CaptureFragment;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.brcode.result.DefaultAnalyzeCallback;

/**
 * Makes the parts of a scan screen the app configures by resource: the scan fragment class
 * ({@code default_capture_fragment}) and the callback that acts on what it reads
 * ({@code scan_analyze_callback}, built with the screen as its Context). Without a usable setting the
 * camera scanner and the plain callback (text back to the caller) are used.
 */
public final class CodeUtils {
    private static final String TAG = CodeUtils.class.getSimpleName();

    private CodeUtils() {
    }

    public static Fragment createScanFragment(Context context) {
        try {
            String name = context.getString(R.string.default_capture_fragment);
            return (Fragment) Class.forName(name).getConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Scan fragment not made, using the camera scanner", e);
            return new CaptureFragment();
        }
    }

    public static AnalyzeCallback createAnalyzeCallback(Context context) {
        try {
            String name = context.getString(R.string.scan_analyze_callback);
            return (AnalyzeCallback) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Analyze callback not made, using the default", e);
            return new DefaultAnalyzeCallback(context);
        }
    }
}
