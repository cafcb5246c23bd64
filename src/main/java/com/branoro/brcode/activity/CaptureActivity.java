package com.branoro.brcode.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branoro.brcode.R;

/**
 * The scan screen: the configured scan fragment (camera scanner by default) with the album, torch,
 * barcode-mode and manual-input buttons; its AnalyzeCallback acts on what is read. The intent's extras
 * ("from", "show_manual_input", "finish_after_scan") go to the fragment and the callback.
 */
public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        setTitle(R.string.scan_title);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        if (fragment == null) {
            fragment = CodeUtils.createScanFragment(this);
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, fragment).commit();
        }
        ((ScanFragment) fragment).setAnalyzeCallback(CodeUtils.createAnalyzeCallback(this));
    }
}
