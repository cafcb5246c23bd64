/*
 * Runs a full-screen photo capture screen and returns the chosen shot to the caller as a file URI
 * string. Intent extras set the camera direction, the aspect ratio (width divided by height), the
 * JPEG quality and the target size. Everything passes through the CameraInterface singleton:
 * onResume opens the camera on a new thread, cameraHasOpened starts the preview, and the shutter
 * button's callback encodes and scales the image on a background HandlerThread. The screen then
 * switches to a confirm/cancel state. Confirm returns the file, cancel deletes it and reopens the
 * camera, and onPause always releases the camera.
 */
package com.drarezo.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;

import com.google.android.cameraview.FocusMarkerLayout;
import com.google.android.cameraview.R;
import com.drarezo.log.MLog;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives cameraHasOpened and cameraSwitchSuccess from CameraInterface, so every openCamera or
 * switchCamera call here passes this activity as the callback target.
 */
@NBSInstrumented
public class CameraNewActivity extends AppCompatActivity implements CameraInterface.CamOpenOverCallback {
    public static final String PHOTO_URI = "uri";
    public static final String EXTRA_TARGET_WIDTH = "width";
    public static final String EXTRA_TARGET_HEIGHT = "height";
    public static final String EXTRA_CAMERA_DIRECTION = "direction";
    public static final String EXTRA_QUALITY = "quality";
    /**
     * Read with getDoubleExtra, so a caller must put a double; it is treated as width divided by
     * height, and 0 or less disables ratio-based sizing.
     */
    public static final String EXTRA_CAMERA_ASPEXT_RATIO = "aspectRatio";

    /**
     * Limits the direct permission prompt in onResume to one attempt per activity instance, so a
     * denial does not re-prompt on every resume.
     */
    public boolean requestPermission = true;
    public double aspectRatio = 0;
    /**
     * A target width or height of -1 (the default) means the captured bitmap is written without
     * scaling; direction 0 asks for the back camera and 1 for the front one, as cameraHasOpened
     * shows.
     */
    public int targetWidth, targetHeight, direction;
    public int quality;
    public Toolbar toolbar;
    public SurfaceView mCameraView;
    public RecordButton takeButton;
    /**
     * Written on the background thread after each capture and read on the UI thread by the
     * confirm, cancel and close handlers; it stays set to the last file even after cancel deletes
     * it, which is why those handlers also check exists().
     */
    public File capturePhoto;
    public static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Created lazily by getBackgroundHandler and quit in onDestroy, so all encoding work for one
     * activity runs on the same single thread.
     */
    public Handler mBackgroundHandler;
    public ProgressBar progressBar;
    public ImageView cancelButton, confirmButton;
    /**
     * Preview size in pixels, computed once in onCreate and used both to size the SurfaceView and
     * as the size passed to startPreview.
     */
    public int mCameraWidth;
    public int mCameraHeight;
    /**
     * Tracks which of the two flash modes the menu toggle last set; starts false, so the first
     * toggle selects mode 2.
     */
    public boolean flashTorch;
    public View tvTouchTips;

    public static final int REQUEST_CAMERA_PERMISSION = 1;
    public static final int REQUEST_CAMERA_RESULT = 2;
    public static final int REQUEST_CAMERAX_RESULT = 3;

    /**
     * Picks the larger of the rounded height and width ratios so the decoded image fits inside the
     * requested box. Example: 4000x3000 against 1000x1000 gives round(3.0)=3 and round(4.0)=4, so
     * 4 is returned; an image already within both limits returns 1.
     */
    public static int computeImageInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = width <= reqWidth && height <= reqHeight ? 1 :
                (Math.round((float) height / (float) reqHeight) >
                        Math.round((float) width / (float) reqWidth) ?
                        Math.round((float) height / (float) reqHeight) :
                        Math.round((float) width / (float) reqWidth));

        return sampleSize;
    }

    /**
     * Set when a camera switch starts and cleared by cameraSwitchSuccess, so repeated menu taps
     * cannot start a second switch while one is running.
     */
    public boolean switching;
    /**
     * Starts true so the first onResume opens the camera; onPause sets it again, so each resume
     * after a pause opens the camera exactly once.
     */
    public boolean onlyPause = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Keep-screen-on stops the display from sleeping during preview; fullscreen hides the
        // status bar so the preview can use the full screen width computed below.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        direction = getIntent().getIntExtra(EXTRA_CAMERA_DIRECTION, 0);
        // The requested direction is pushed into the shared CameraDirection singleton before any
        // camera is opened, so CameraInterface can see it when the first open happens.
        CameraDirection.getInstance().setDirection(direction);
        aspectRatio = getIntent().getDoubleExtra(EXTRA_CAMERA_ASPEXT_RATIO, 0);
        // Quality defaults to 60; only values from 1 to 99 are used as given, and any other value
        // is written at 100 when the file is saved.
        quality = getIntent().getIntExtra(EXTRA_QUALITY, 60);
        targetWidth = getIntent().getIntExtra(EXTRA_TARGET_WIDTH, -1);
        // With both a ratio and a width, the height is derived so the output keeps that ratio; for
        // example, width 1080 with ratio 0.75 gives 1440. Otherwise the explicit height extra is
        // used, defaulting to -1.
        if (aspectRatio > 0 && targetWidth > 0) {
            try {
                targetHeight = (int) (targetWidth / aspectRatio);
            } catch (Exception e) {
                targetHeight = getIntent().getIntExtra(EXTRA_TARGET_HEIGHT, -1);
            }
        } else {
            targetHeight = getIntent().getIntExtra(EXTRA_TARGET_HEIGHT, -1);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mCameraWidth = dm.widthPixels;
        // The preview takes the full screen width, and its height follows the requested ratio; for
        // example, 1080 px wide at ratio 0.5625 gives 1920. Without a ratio it uses the full
        // screen height.
        if (aspectRatio > 0 && mCameraWidth > 0) {
            try {
                mCameraHeight = (int) (mCameraWidth / aspectRatio);
            } catch (Exception e) {
                mCameraHeight = dm.heightPixels;
            }
        } else {
            mCameraHeight = dm.heightPixels;
        }
        mCameraView = (SurfaceView) findViewById(R.id.camera);
        ViewGroup.LayoutParams lp = mCameraView.getLayoutParams();
        // The cast assumes the SurfaceView's parent in the layout is a FrameLayout; the size is
        // only overridden when both computed values are positive.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) lp;
        if (mCameraWidth > 0 && mCameraHeight > 0) {
            p.width = mCameraWidth;
            p.height = mCameraHeight;
        }
        boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (true == hasFlash) {
            // Applies flash mode 3 once at startup on devices that report a camera flash; the menu
            // toggle later moves between modes 2 and 0.
            CameraInterface.getInstance().setFlashMode(3);
        }
        tvTouchTips = findViewById(R.id.tvTouchTips);
        takeButton = (RecordButton) findViewById(R.id.action_take);
        confirmButton = (ImageView) findViewById(R.id.action_confirm);
        cancelButton = (ImageView) findViewById(R.id.action_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Closing discards any photo that was taken but not confirmed and finishes without
                // calling setResult, so the caller sees a cancelled result.
                if (null != capturePhoto && capturePhoto.exists()) {
                    capturePhoto.delete();
                }
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        takeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A closed camera usually means permission is missing or the open has not
                // finished, so the shutter asks for the camera permission instead of capturing.
                if (!CameraInterface.getInstance().isCameraOpen()) {
                    ActivityCompat.requestPermissions(CameraNewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Hiding the shutter and showing the spinner makes onCreateOptionsMenu hide the
                // switch-camera item when the menu is rebuilt by invalidateOptionsMenu.
                takeButton.setEnabled(false);
                takeButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
                CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
                    @Override
                    public void captureResult(Bitmap bmp, boolean success) {
                        // The camera is released as soon as a frame arrives, so the preview stays
                        // stopped during review until cancel or the next resume reopens it.
                        CameraInterface.getInstance().releaseCamera();
                        takeButton.setEnabled(true);
                        getBackgroundHandler().post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                // Falls back to the untouched capture if anything in the
                                // orientation step throws, so a failed EXIF read never loses the
                                // photo.
                                Bitmap bt = bmp;
                                try {
                                    // The bitmap is encoded to an in-memory JPEG so ExifInterface
                                    // can read it from a stream; only a 180-degree value causes a
                                    // rotation, and 90 or 270 are left as captured.
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
                                    int degree = readPictureDegree(inputStream);
                                    MLog.i("旋转degree=" + degree);
                                    if (degree == 180) {
                                        bt = rotateBitmap(bmp, degree);
                                    } else {
                                        bt = bmp;
                                    }
                                } catch (Exception e) {
                                    MLog.e(e.getMessage());
                                }
                                if (bt != null) {
                                    MLog.i("takePictureNew callback bitmap width=" + bt.getWidth() + ",height=" + bt.getHeight());
                                }

                                // Each capture gets a new name built from the current time in
                                // milliseconds, and that name replaces the previous file
                                // reference.
                                capturePhoto = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                                OutputStream out = null;
                                try {
                                    out = new FileOutputStream(capturePhoto);
                                    if (targetWidth > 0 && targetHeight > 0 && bt.getWidth() > 0 && bt.getHeight() > 0) {
                                        int w = bt.getWidth();
                                        int h = bt.getHeight();
                                        // Uses the larger of the two scale factors so the result
                                        // covers the target in both dimensions without cropping.
                                        // Example: a 4000x3000 capture with a 1080x1440 target
                                        // gives max(0.27, 0.48) = 0.48, so the saved image is
                                        // 1920x1440.
                                        float scale = Math.max(targetWidth * 1.0f / w, targetHeight * 1.0f / h);   //获取缩放比例
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scale, scale);
                                        Bitmap newbitmap = Bitmap.createBitmap(bt, 0, 0, w, h, matrix, true);
                                        if (newbitmap != null) {
                                            MLog.i("takePictureNew callback newbitmap width=" + newbitmap.getWidth() + ",height=" + newbitmap.getHeight());
                                        }
                                        if (quality < 100 && quality > 0) {
                                            newbitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                                        } else {
                                            newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        }
                                    } else {
                                        if (quality < 100 && quality > 0) {
                                            bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
                                        } else {
                                            bt.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        }
                                    }

                                } catch (Exception e) {
                                    MLog.e(e.getMessage());
                                } finally {
                                    // Running in finally means the confirm/cancel buttons appear
                                    // even when saving failed; confirm then does nothing if no
                                    // file exists.
                                    runOnUiThread(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            startTypeBtnAnimator();
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    });
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException e) {
                                            MLog.e(e.getMessage());
                                        }
                                    }
                                    // Recycles the capture (or its rotated copy) only after it has
                                    // been compressed, because compress needs the pixel data.
                                    if (bt != null) {
                                        bt.recycle();
                                    }
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            }
                        });
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Returns the file only if it was actually written; with no file, the tap is
                // ignored and the screen stays open.
                if (null != capturePhoto && capturePhoto.exists()) {
                    Intent data = new Intent();
                    data.putExtra(PHOTO_URI, Uri.fromFile(capturePhoto).toString());
                    setResult(RESULT_OK, data);
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Restores the preview state: the shutter comes back, the review buttons hide, the
                // unconfirmed file is deleted, and the camera reopens off the UI thread, which
                // leads to cameraHasOpened restarting the preview.
                invalidateOptionsMenu();
                takeButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                if (null != capturePhoto && capturePhoto.exists()) {
                    capturePhoto.delete();
                }
                new Thread() {

                    @Override
                    public void run() {
                        CameraInterface.getInstance().openCamera(CameraNewActivity.this);
                    }
                }.start();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The focus marker overlay is added on top of the camera layout, so it receives all
        // touches on the preview area.
        FocusMarkerLayout focusMarkerLayout = new FocusMarkerLayout(this);
        FrameLayout cameraLayout = (FrameLayout) findViewById(R.id.camera_layout);
        cameraLayout.addView(focusMarkerLayout);
        focusMarkerLayout.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();

                // Focus runs only when the finger lifts, and only while the camera is open;
                // returning true for every event keeps the gesture coming to this listener so the
                // ACTION_UP arrives.
                if (action == MotionEvent.ACTION_UP) {
                    if (CameraInterface.getInstance().isCameraOpen()) {
                        // The touch hint is hidden after the first successful tap on the preview.
                        if (tvTouchTips.getVisibility() == View.VISIBLE) {
                            tvTouchTips.setVisibility(View.GONE);
                        }
                        focusMarkerLayout.focus(x, y);
                        handleFocus(x, y);
                    }
                }
                return true;
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Starts one HandlerThread on first use and reuses its looper afterwards; onDestroy quits it
     * and clears the field, so a later call would start a fresh thread.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    /**
     * 处理聚焦
     */
    private void handleFocus(float xx, float yy)
    {
        // The focus callback is left empty; the marker drawn by the touch listener is the only
        // feedback given for a tap.
        CameraInterface.getInstance().focusAt(CameraNewActivity.this, xx, yy, new CameraInterface.FocusCallback() {
            @Override
            public void focusSuccess() {

            }
        });
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90, ROTATE_180 and ROTATE_270
     * give 90, 180 and 270. A missing tag, the normal value, any flip value or an IOException all
     * give 0.
     */
    public static int readPictureDegree(InputStream fis) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fis);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap rotated about its origin; createBitmap with a matrix shifts the result
     * so the whole image stays visible, so 90 or 270 swaps width and height. A null input returns
     * null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Scales width and height independently, so the aspect ratio can change. Example: 400x300 to
     * 200x200 uses factors 0.5 and about 0.667.
     */
    private Bitmap zoomImage(Bitmap bitmap, double newW, double newH) {
        //获取这个图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        //创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        //计算缩放率，新尺寸除原始尺寸
        float scaleWidth = (float) newW / width;
        float scaleHeight = (float) newH / height;
        matrix.postScale(scaleWidth, scaleHeight);
        //创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * Lets cameraHasOpened correct the camera direction only on the first open; later reopens keep
     * whichever camera is currently selected.
     */
    public boolean isFirstOpened = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.camera, menu);
        MenuItem switchCamera = menu.findItem(R.id.switch_camera);
        // The switch item appears only in the idle preview state, with the shutter visible and no
        // capture in progress; it is hidden while saving and while reviewing.
        if (takeButton.getVisibility() == View.VISIBLE && progressBar.getVisibility()==View.GONE) {
            switchCamera.setVisible(true);
        } else {
            switchCamera.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        if (item.getItemId() == R.id.switch_camera) {
            // Switching needs an open camera and a front camera on the device; the switching flag
            // drops repeated taps until cameraSwitchSuccess clears it.
            if (CameraInterface.getInstance().isCameraOpen() && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                if (switching == true) {
                    NBSActionInstrumentation.onOptionsItemSelectedExit();
                    return true;
                }
                switching = true;
                new Thread() {

                    @Override
                    public void run() {
                        // Switching runs on a new thread and passes the current display rotation
                        // so the switched camera can match the screen orientation.
                        int rotation = getWindowManager().getDefaultDisplay().getRotation();
                        MLog.i("rotation=" + rotation);
                        CameraInterface.getInstance().switchCamera(rotation, CameraNewActivity.this);
                    }
                }.start();
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        } else if (item.getItemId() == R.id.flash_camera) {
            boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (true == hasFlash) {
                // Alternates between flash modes 2 and 0 and flips flashTorch after each press;
                // devices without a flash ignore the item.
                if (!flashTorch)
                    CameraInterface.getInstance().setFlashMode(2);
                else
                    CameraInterface.getInstance().setFlashMode(0);
                flashTorch = !flashTorch;
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    @Override
    public void cameraHasOpened() {
        // Called by CameraInterface after openCamera succeeds. On the first open it switches
        // cameras when the opened one does not match the requested direction (0 wants back, 1
        // wants front if the device has one). It then starts the preview on the SurfaceView at the
        // computed size and rotation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        MLog.i("rotation=" + rotation);
        if (isFirstOpened) {
            if (direction == 0 && CameraInterface.getInstance().isFrontCamera()) {
                CameraInterface.getInstance().switchCamera(rotation, this);
            } else if (direction == 1 && CameraInterface.getInstance().isBackCamera() && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                CameraInterface.getInstance().switchCamera(rotation, this);
            }
        }
        isFirstOpened = false;

        CameraInterface.getInstance().startPreview(mCameraView.getHolder(), mCameraWidth, mCameraHeight, rotation, new CameraInterface.FirstFocusListener() {

            @Override
            public void onFocus() {
                MLog.i("rotation=" + getWindowManager().getDefaultDisplay().getRotation());
            }
        });
    }

    @Override
    public void cameraSwitchSuccess() {
        // Clears the guard set in onOptionsItemSelected so another switch can be requested.
        switching = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here means every resume must reopen the camera, so the flag is reset to allow
        // that in onResume.
        onlyPause = true;
        CameraInterface.getInstance().stopOrientationListener(this);
        CameraInterface.getInstance().releaseCamera();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // While a captured photo is under review, the shutter is not visible, so resuming leaves
        // the camera closed; cancel reopens it instead.
        if (takeButton.getVisibility() != View.VISIBLE) {
            NBSAppInstrumentation.activityResumeEndIns();
            return;
        }
        // Three cases: with permission, start orientation tracking and open the camera once per
        // pause cycle; after a previous denial, show an explanation dialog that can ask again;
        // otherwise, ask directly, but only once per activity instance.
        if (ContextCompat.checkSelfPermission(CameraNewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            CameraInterface.getInstance().startOrientationListener(CameraNewActivity.this);
            if (onlyPause == true) {
                onlyPause = false;
                new Thread() {

                    @Override
                    public void run() {
                        CameraInterface.getInstance().openCamera(CameraNewActivity.this);
                    }
                }.start();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(CameraNewActivity.this, Manifest.permission.CAMERA)) {
            ConfirmationDialogFragment
                    .newInstance(R.string.camera_permission_confirmation,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION,
                            R.string.camera_permission_not_granted)
                    .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
        } else if (requestPermission) {
            ActivityCompat.requestPermissions(CameraNewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            requestPermission = false;
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            // On API 18 and above, quitSafely lets messages already due, such as a save in
            // progress, finish first; older versions stop the looper at once.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            }else{
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only reports the outcome with a toast and a black window background; a granted result
        // does not open the camera here, since that happens in onResume.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (permissions.length != 1 || grantResults.length != 1) {
                MLog.e( "Error on requesting camera permission.");
                Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_LONG).show();
            }
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_permission_not_granted, Toast.LENGTH_LONG).show();
                getWindow().setBackgroundDrawableResource(android.R.color.black);
            }
        }
    }

    /**

     * Shows OK/Cancel confirmation dialog about camera permission.

     */

    public static class ConfirmationDialogFragment extends DialogFragment {

        public static final String ARG_MESSAGE = "message";

        public static final String ARG_PERMISSIONS = "permissions";

        public static final String ARG_REQUEST_CODE = "request_code";

        public static final String ARG_NOT_GRANTED_MESSAGE = "not_granted_message";

        /**
         * Arguments are stored in a Bundle so a dialog recreated by the fragment manager still has
         * its message, permissions and request code.
         */
        public static ConfirmationDialogFragment newInstance(@StringRes int message,
                                                             String[] permissions, int requestCode, @StringRes int notGrantedMessage) {

            ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

            Bundle args = new Bundle();

            args.putInt(ARG_MESSAGE, message);

            args.putStringArray(ARG_PERMISSIONS, permissions);

            args.putInt(ARG_REQUEST_CODE, requestCode);

            args.putInt(ARG_NOT_GRANTED_MESSAGE, notGrantedMessage);

            fragment.setArguments(args);

            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Bundle arguments = getArguments();

            // OK asks the hosting activity for the stored permissions, so the result comes back to
            // that activity's onRequestPermissionsResult under the stored request code; Cancel
            // only shows the not-granted message.
            return new AlertDialog.Builder(getActivity())

                    .setMessage(arguments.getInt(ARG_MESSAGE))

                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            String[] permissions = arguments.getStringArray(ARG_PERMISSIONS);
                            // An argument bundle with no permission array is rejected by throwing,
                            // instead of sending an empty permission request.
                            if (permissions == null) {
                                throw new IllegalArgumentException();
                            }

                            ActivityCompat.requestPermissions(getActivity(), permissions, arguments.getInt(ARG_REQUEST_CODE));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), arguments.getInt(ARG_NOT_GRANTED_MESSAGE),
                                    Toast.LENGTH_SHORT).show();
                        }
                    })
                    .create();
        }

        @Override
        @NBSInstrumented
        public void onHiddenChanged(boolean hidden) {
            // Each fragment lifecycle override runs the default behaviour first and then reports
            // the event to the fragment tracking helper.
            super.onHiddenChanged(hidden);
            FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
        }

        @Override
        @NBSInstrumented
        public void onPause() {
            super.onPause();
            FragmentTrackHelper.trackFragmentPause(this);
        }

        @Override
        @NBSInstrumented
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }

        @Override
        @NBSInstrumented
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        }
    }

    /**
     * Review state: the shutter becomes INVISIBLE rather than GONE, and the spinner is hidden;
     * onResume and onCreateOptionsMenu check these visibilities to tell review from preview.
     */
    private void updateTypeLayout() {
        progressBar.setVisibility(View.GONE);
        takeButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void startTypeBtnAnimator() {
        updateTypeLayout();
        // Both review buttons stay unclickable during the 200 ms slide so a tap cannot land
        // mid-animation; they are re-enabled when the confirm animation ends, since both
        // animations run for the same time.
        cancelButton.setClickable(false);
        confirmButton.setClickable(false);
        float mFirstBtnTransX = 0;
        float mSecondBtnTransX = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mScreenWidth = dm.widthPixels;
        // Each button moves a quarter of the screen width from its layout position, cancel to the
        // left and confirm to the right; for example, 1080 px gives 270 px. Starting from 0f
        // resets any offset left by an earlier capture.
        mFirstBtnTransX = mScreenWidth / 4;
        mSecondBtnTransX = mFirstBtnTransX;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(cancelButton, "translationX", 0f, -mFirstBtnTransX);
        animator1.setDuration(200);
        animator1.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(confirmButton,
                "translationX", 0f, mSecondBtnTransX);
        animator2.setDuration(200);
        animator2.start();
        // The listener is added after start, which still works because animations advance on later
        // frames and onAnimationEnd fires after this method returns.
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cancelButton.setClickable(true);
                confirmButton.setClickable(true);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch and key events are passed to the gesture instrumentation first and then handled
        // normally, so the return values are unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, start and stop overrides wrap the default lifecycle calls with app
        // instrumentation hooks; onStop reports before calling super, while the others bracket the
        // call.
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
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
