/*
 * Drives an ID-card scan and hands its result back to the caller through a file in the cache
 * directory. onCreate starts capture with this activity as the RecListener. Cancel, failure and
 * camera denial each finish at once. A successful result starts a Task. The Task shows a blocking
 * dialog, then off the UI thread encodes the card image as Base64 PNG or a cache-file URI,
 * according to the returnType extra. It builds a JSON of front or back fields and writes it to a
 * fixed cache file. Every path that finishes sets result -1 with an empty Intent, so the
 * recognized data reaches the caller only through that file.
 */
package com.branoro.web.finace.identification;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.exmidea.R;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.DialogUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import card.callback.RecListener;
import card.scan.ScanSdk;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.RecCardManager;
import dalravex.cardrec.Status;
import dalravex.exocrengine.EXIDCardResult;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

@NBSInstrumented
public class IdCardActivity extends AppCompatActivity implements RecListener {
    /**
     * Progress dialog shared by the Task and onDestroy; null means none is showing, which is the
     * case cancelDialog checks for.
     */
    public Dialog dialog;
    /**
     * Set only when a successful scan starts a Task; it stays null if the scan was cancelled or
     * failed.
     */
    public Task task;
    /**
     * Static, so the scan SDK is initialised once per process rather than once per activity
     * instance, even when the activity is recreated.
     */
    public static boolean init = false;

    /**
     * Intent extra read in the Task's background step; a missing extra falls back to TYPE_BASE64,
     * and any value other than 0 or 1 leaves the image out of the JSON.
     */
    public static final String EXTRA_RETURN_TYPE = "returnType";
    public static final int TYPE_BASE64 = 0;
    public static final int TYPE_URI = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        RecCardManager.getInstance().setLastResult("com.exmidea");
        setContentView(R.layout.activity_fmain);

        if (!init) {
            init = true;
            ScanSdk.getInstance().init(this);
        }

        // 设置识别模式为IMAGEMODE_HIGH
        RecCardManager.getInstance().setExtractMode(RecCardManager.scanMode.IMAGEMODE_HIGH, 10);

        RecCardManager.getInstance().setShowTips(false);
        // 开始识别身份证
        RecCardManager.getInstance().startCapture(this, this, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still showing before the window goes away, for example if the
        // activity is destroyed while a Task is running.
        super.onDestroy();
        if (task != null) {
            cancelDialog();
        }
        cancelDialog();
    }

    @Override
    public void onCameraDenied() {
        // -1 is Activity.RESULT_OK, so a denied camera reports the same code as a successful scan;
        // only the cache file tells them apart.
        setResult(-1, new Intent());
        finish();
    }

    @Override
    public void onRecCanceled(Status status) {
        // Statuses other than SCAN_CANCEL are ignored and the activity stays open.
        if (status == Status.SCAN_CANCEL) {
            setResult(-1, new Intent());
            finish();
        }

    }

    @Override
    public void onRecFailed(Status status, Bitmap bitmap) {
        if (status == Status.SCAN_FAILED) {
            setResult(-1, new Intent());
            finish();
        }

    }

    /**
     * Left empty: the ID-card fields arrive through onRecParticularSuccess instead.
     */
    @Override
    public void onRecSuccess(Status status, CardInfo cardInfo) {

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onRecParticularSuccess(Status status, Parcelable parcelable) {
        // 返回成功的status码为：SCAN_SUCCESS
        if (status == Status.SCAN_SUCCESS) {
            // The cast throws ClassCastException if the SDK hands over any other Parcelable type.
            task = new Task((EXIDCardResult) parcelable);
            task.execute();

        }
    }

    @NBSInstrumented
    public class Task extends AsyncTask<Void, Void, Void> {
        public EXIDCardResult result;
        public String picResult;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public Task(EXIDCardResult result) {
            this.result = result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the dialog cannot be dismissed by back
            // or an outside touch while the file is being written.
            showDialog();
        }

        @Override
        public Void doInBackground(Void... params) {
            NBSRunnableInstrumentation.preRunMethod(this);
            try {
                picResult = null;

                // With no image, picResult stays null, and org.json's put with a null value
                // removes the key, so frontFullImg or backFullImg is then absent.
                if (result.stdCardIm != null) {
                    int returnType = IdCardActivity.this.getIntent().getIntExtra(EXTRA_RETURN_TYPE, TYPE_BASE64);
                    if (returnType == TYPE_BASE64) {
                        // 将卡证图像转成Base64字符串
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect here.
                        result.stdCardIm.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        byte[] bitmapBytes = baos.toByteArray();
                        // DEFAULT flags wrap the output with line breaks every 76 characters.
                        picResult = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
                    } else if (returnType == TYPE_URI) {
                        // Yields a file: URI string for a new JPEG in the app cache rather than
                        // the image bytes.
                        picResult = saveImage(getApplicationContext(), result.stdCardIm);
                    }
                }

                JSONObject json = new JSONObject();

                // Type 1 selects the front-side fields; any other value, for example 2, selects
                // the issuing office and validity period.
                if (result.type == 1) {
                    json.put("name", result.name);
                    json.put("gender", result.sex);
                    json.put("nation", result.nation);
                    json.put("birth", result.birth);
                    json.put("address", result.address);
                    json.put("code", result.cardnum);
                    json.put("frontFullImg", picResult);
                } else {
                    json.put("issue", result.office);
                    json.put("valid", result.validdate);
                    json.put("backFullImg", picResult);
                }

                // Written for both sides so the reader of the file can tell which field set it
                // holds.
                json.put("type", result.type);

                // 保存结果
                File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                if (file.exists()) {
                    // The path is fixed, so each scan replaces the previous result.
                    file.delete();
                }
                saveFile(file, json.toString());

            } catch (Exception e) {
                // Any JSON or I/O exception is only printed; onPostExecute still finishes with -1,
                // and whether the cache file exists depends on where the failure happened.
                e.printStackTrace();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the background step, whether or not the file was
            // written.
            cancelDialog();
            setResult(-1, new Intent());
            finish();
        }
    }

    public static String saveImage(Context context, Bitmap bmp) throws IOException {
        // createTempFile gives a unique tmp_*.jpg name in the cache directory and throws
        // IOException to the caller if it cannot; errors while writing are printed and the file's
        // URI is still returned.
        File appDir = File.createTempFile("tmp_", ".jpg", context.getCacheDir());
        try {
            FileOutputStream fos = new FileOutputStream(appDir);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Uri.fromFile(appDir).toString();
    }

    private void showDialog() {
        dialog = DialogUtil.showDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void cancelDialog() {
        // The null check plus reset makes repeated calls harmless.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void saveFile(File file, String json) {

        try {
            // FileWriter truncates any existing file, and an IOException is only printed.
            BufferedWriter bos = new BufferedWriter(new FileWriter(file));
            bos.write(json);
            bos.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }
}
