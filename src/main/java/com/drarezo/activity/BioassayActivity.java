/*
 * Hosts a camera liveness-check fragment inside a container of this screen's layout, and exposes a
 * static check of whether a file name ends in a known image extension. The extension list is
 * shared static state that is filled once, when the class loads. Every lifecycle and input
 * override forwards to the NBS instrumentation: most lifecycle hooks bracket the super call with
 * begin and end markers, while onStop records a single event before super.
 */
package com.drarezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.drarezo.base.BaseActivity;
import com.branoro.livedetect.view.CameraFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BioassayActivity extends BaseActivity {
    /**
     * Shared, mutable list of lowercase extensions. isImage lowercases the name's suffix before
     * looking it up, so any entry added here must also be lowercase to ever match.
     */
    public static List<String> format;
    public static final String GIF = "gif";
    public static final String JPEG = "jpeg";
    public static final String JPG = "jpg";
    public static final String PNG = "png";
    public static final String WEBP = "webp";

    static {
        ArrayList arrayList = new ArrayList();
        format = arrayList;
        arrayList.add(JPG);
        format.add(JPEG);
        format.add(PNG);
        format.add(WEBP);
        format.add(GIF);
    }

    public static boolean isImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Takes everything after the last dot. For example, "Photo.JPG" gives lastIndexOf 5, so
        // the substring starts at 6, giving "JPG", then "jpg", which matches. A name with no dot
        // gives -1 + 1 = 0, so the whole name is tested, and "png" alone returns true. "a.tar.gz"
        // tests "gz" and returns false.
        return format.contains(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(bundle);
        // The layout must contain out_css_bioassay_container, because the fragment transaction
        // below adds into that id.
        setContentView(com.branoro.connect.R.layout.activity_out_css_bioassay);
        getToolbar().setTitle("活体检测");
        // On success the captured image path is returned to the caller under the "image" extra,
        // with RESULT_OK, and the screen closes.
        CameraFragment cameraFragment = CameraFragment.getInstance(new int[]{0, 1, 2, 3}, 2, imagePath -> {
            Intent intent = new Intent();
            intent.putExtra("image", imagePath);
            setResult(RESULT_OK, intent);
            Toast.makeText(this, "活体检测通过", Toast.LENGTH_SHORT).show();
            finish();
        });
        // add, not replace, so any fragment already in the container stays under the new one.
        // commit is asynchronous, so the fragment's view may be created after onCreate returns.
        getSupportFragmentManager().beginTransaction().add(com.branoro.connect.R.id.out_css_bioassay_container, cameraFragment).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }
}
