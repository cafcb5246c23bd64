/*
 * Full-screen camera screen that captures one photo and returns its file URI to the caller. Intent
 * extras set the starting camera direction, the JPEG quality and an optional target size, and
 * onResume starts the preview once camera permission is held, asking for it otherwise. A capture
 * stops the preview and shows confirm and cancel buttons. Meanwhile a background handler thread
 * decodes the bytes, optionally subsamples them, applies the EXIF rotation and writes a JPEG into
 * the external cache directory, recording it in capturePhoto. Confirm returns that file with
 * RESULT_OK, cancel deletes it and restarts the preview, and close deletes it and finishes.
 * Lifecycle and input methods also call instrumentation hooks on entry and exit.
 */
package com.drarezo.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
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

import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.R;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class CameraActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate. Width and height are the subsampling target (default -1,
     * meaning none), quality is the JPEG quality (default 60), and direction is the starting
     * facing (default 0).
     */
    public static final String EXTRA_TARGET_WIDTH = "width";
    public static final String EXTRA_TARGET_HEIGHT = "height";
    public static final String EXTRA_QUALITY = "quality";
    public static final String EXTRA_CAMERA_DIRECTION = "direction";
    /**
     * Result extra key whose value is the saved file's URI as a string; it is set only on confirm,
     * together with RESULT_OK.
     */
    public static final String PHOTO_URI = "uri";

    /**
     * Request code sent with every camera permission request, including the one made through
     * ConfirmationDialogFragment, and checked in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;
    public static final int REQUEST_CAMERA_RESULT = 2;
    /**
     * Fragment manager tag for the permission rationale dialog.
     */
    public static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Lets onResume ask for permission directly only once per activity instance; later resumes
     * without permission and without a rationale do nothing.
     */
    public boolean requestPermission = true;

    public CameraView mCameraView;
    /**
     * Handler on a lazily started background thread that runs photo save tasks one at a time; it
     * is null before the first capture and after onDestroy.
     */
    public Handler mBackgroundHandler;
    /**
     * Tracks the flash menu toggle: false means the next press turns the torch on. It starts false
     * even though onCreate sets auto flash.
     */
    public boolean flashTorch;
    /**
     * Camera facing value: first the intent extra, then whatever the switch menu item last chose.
     */
    public int direction;

    /**
     * JPEG quality passed to Bitmap.compress (0 to 100). Below 100 it also enables subsampling,
     * provided both target sizes are set.
     */
    public int quality;
    /**
     * Target size for subsampling; -1 on either side turns subsampling off.
     */
    public int targetWidth;
    public int targetHeight;

    /**
     * Capture control whose visibility encodes the screen state: VISIBLE means previewing, GONE
     * means a capture is in progress, and INVISIBLE means a captured photo is under review.
     */
    public RecordButton takeButton;
    public ImageView confirmButton;
    public ImageView cancelButton;
    public Toolbar toolbar;
    public ProgressBar progressBar;

    /**
     * Last photo written by the background task. Confirm, cancel and close read it on the UI
     * thread and check exists() before using it.
     */
    public File capturePhoto;

    /**
     * True until the first run of the delayed facing task posted from the camera callback, so the
     * intent direction is applied only once.
     */
    public boolean isFirstOpened = true;

    /**
     * Returns the decoder subsample factor as the larger of the two rounded size ratios, or 1 when
     * the image already fits. Example: 4000x3000 against 1000x1000 gives round(3.0)=3 and
     * round(4.0)=4, so 4. Rounding can give 1 for a slightly larger image: 1200x900 against
     * 1000x1000 gives round(0.9)=1 and round(1.2)=1.
     */
    public static int computeImageInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        final int height0 = height;
        final int width0 = width;
        int inSampleSize = 1;
        if (height0 > reqHeight || width0 > reqWidth) {
            final int heightRatio = Math.round((float) height0 / (float) reqHeight);
            final int widthRatio = Math.round((float) width0 / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Creates the thread and its handler on the first call and reuses them afterwards, so save
     * tasks run in posting order on one thread. onDestroy quits the looper and clears the field,
     * so a later call would start a fresh thread.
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
     * Maps the EXIF orientation tag read from the stream to 90, 180 or 270 degrees. A missing tag,
     * the normal value, any flipped or transposed value, or an IOException while reading all give
     * 0.
     */
    public static int readPictureDegree(InputStream is) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(is);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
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
     * Returns a new bitmap rotated by the given degrees through a matrix, with filtering on. For
     * 90 or 270 the output width and height are swapped, and a null bitmap yields null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotateDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // Hides the status bar and keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        direction = getIntent().getIntExtra(EXTRA_CAMERA_DIRECTION, 0);
        // Publishes the starting direction in the shared CameraDirection singleton so other code
        // can read it through getInstance.
        CameraDirection.getInstance().setDirection(direction);
        setContentView(R.layout.activity_camera);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mCameraView = findViewById(R.id.camera);
        mCameraView.setAutoFocus(true);
        // Flash mode is set only on devices that report a flash; the flash menu item checks the
        // same feature.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // auto flash
            mCameraView.setFlash(3);
        }

        takeButton = findViewById(R.id.action_take);
        confirmButton = findViewById(R.id.action_confirm);
        cancelButton = findViewById(R.id.action_cancel);
        progressBar = findViewById(R.id.progressbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_close_white);
        // Closing discards any captured file and finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (capturePhoto != null && capturePhoto.exists()) {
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
                // With the camera open, this switches to the capturing state. The menu is rebuilt
                // so that onCreateOptionsMenu hides the switch item while the progress bar shows.
                if (mCameraView.isCameraOpened()) {
                    takeButton.setEnabled(false);
                    takeButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                    mCameraView.takePicture();
                    // Dims the preview to 10% opacity and fades it back to full over two seconds.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mCameraView, "alpha", 0.1f, 1.0f).setDuration(2000);
                    animator.setInterpolator(new OvershootInterpolator());
                    animator.start();
                } else {
                    // If the camera is not open, the tap asks for camera permission instead, and
                    // the answer arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(CameraActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Does nothing, and stays open, until the background save has written the file.
                if (capturePhoto != null && capturePhoto.exists()) {
                    // The result extra carries the file URI as a string rather than a Uri object.
                    Intent intent = new Intent();
                    intent.putExtra(PHOTO_URI, Uri.fromFile(capturePhoto).toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Returns to the preview state. The take button reappears, so the rebuilt menu
                // shows the switch item again; the saved file is deleted and the preview restarts.
                invalidateOptionsMenu();
                takeButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                confirmButton.setVisibility(View.INVISIBLE);
                if (capturePhoto != null && capturePhoto.exists()) {
                    capturePhoto.delete();
                }
                mCameraView.start();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Callback registered on the camera view. The c override sets the starting facing, and the
        // d override saves the image bytes it receives.
        mCameraView.addCallback(new CameraView.c() {

            @Override
            public void c(CameraView cameraView) {
                super.c(cameraView);
                // Posts to a Handler made on the calling thread, to run 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Only the first run applies the intent direction, and later runs leave
                        // the facing as the menu set it. Without a front camera, the facing is
                        // never changed here.
                        if (isFirstOpened) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                                try {
                                    mCameraView.setFacing(direction);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // fall back to the back camera
                                    mCameraView.setFacing(0);
                                }
                            }
                        }
                        isFirstOpened = false;
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200);
            }

            @Override
            public void d(CameraView cameraView, final byte[] data) {
                // The preview stops and the confirm and cancel buttons appear before the file is
                // written. Confirm stays a no-op until the background task has written the file.
                mCameraView.stop();
                // Re-enables the take button, but startTypeBtnAnimator hides it right away, so
                // this only matters once cancel shows it again.
                takeButton.setEnabled(true);
                startTypeBtnAnimator();
                // Decoding, rotation and encoding all happen in this task on the background
                // thread; it reads the image through the final data parameter.
                getBackgroundHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Each save gets a new file in the app's external cache directory, named
                        // by the current time in milliseconds.
                        final File photo = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                        FileOutputStream fileOutputStream = null;
                        Bitmap bitmap = null;
                        try {
                            fileOutputStream = new FileOutputStream(photo);
                            // Only reduced quality with both target sizes set gets subsampling.
                            // Otherwise the bytes are decoded at full size, rotated and
                            // re-encoded at the requested quality.
                            if (quality < 100 && targetWidth != -1 && targetHeight != -1) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The first decode reads only the dimensions into outWidth and
                                // outHeight, and the sample size is computed from them.
                                options.inJustDecodeBounds = true;
                                NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, options);
                                options.inSampleSize = computeImageInSampleSize(options.outWidth,
                                        options.outHeight, targetWidth, targetHeight);
                                // The second decode builds the bitmap at 1/inSampleSize of each
                                // side; for example, a sample size of 4 turns 4000x3000 into
                                // 1000x750. A null preferred config lets the decoder choose the
                                // pixel format.
                                options.inJustDecodeBounds = false;
                                options.inPurgeable = true;
                                options.inInputShareable = true;
                                options.inDither = false;
                                options.inPreferredConfig = null;
                                bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, options);
                                // The decoded bitmap carries no EXIF data, so the orientation is
                                // read again from a fresh stream over the same bytes and applied
                                // to the pixels before re-encoding.
                                int rotateDegree = readPictureDegree(new ByteArrayInputStream(data));
                                bitmap = rotateBitmap(bitmap, rotateDegree);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                            } else {
                                bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                                bitmap = rotateBitmap(bitmap, readPictureDegree(new ByteArrayInputStream(data)));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                            }
                            // Set only after compress has run without throwing; on an exception
                            // the field keeps its previous value.
                            capturePhoto = photo;
                        } catch (Exception e) {
                            // Failures are only logged, and the review buttons stay on screen.
                            Log.w(CameraActivity.class.getSimpleName(), "Cannot write to " + photo, e);
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    // Ignore
                                }
                            }
                            // Recycles the bitmap held in the variable after encoding, releasing
                            // its pixel memory.
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }
                });
            }
        });
        // Read after the callbacks are registered; the save task reads these only when a capture
        // arrives, which is after onCreate has returned. With the defaults (quality 60 and -1
        // sizes), saves take the full-size branch.
        quality = getIntent().getIntExtra(EXTRA_QUALITY, 60);
        targetWidth = getIntent().getIntExtra(EXTRA_TARGET_WIDTH, -1);
        targetHeight = getIntent().getIntExtra(EXTRA_TARGET_HEIGHT, -1);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera, menu);
        // The switch camera item shows only in the preview state. Each invalidateOptionsMenu call
        // in this class rebuilds the menu so the item follows state changes.
        menu.findItem(R.id.switch_camera).setVisible(takeButton.getVisibility() == View.VISIBLE && progressBar.getVisibility() == View.GONE);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets messages that are already due, such as a queued save, finish before the
        // thread stops; quit, used on older releases, drops pending ones.
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            // Cleared so that getBackgroundHandler would create a new thread rather than post to
            // the stopped looper.
            mBackgroundHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        if (item.getItemId() == R.id.switch_camera) {
            if (mCameraView != null) {
                // Short fade from 60% opacity while the camera switches.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mCameraView, "alpha", 0.6f, 1.0f).setDuration(1000);
                animator.setInterpolator(new AnticipateOvershootInterpolator());
                animator.start();
                // toggle between back (0) and front (1) camera
                direction = mCameraView.getFacing() == 0 ? 1 : 0;
                // Without a front camera, the computed direction is stored but the facing is left
                // unchanged.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    mCameraView.setFacing(direction);
                }
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        } else if (item.getItemId() == R.id.flash_camera) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (!flashTorch) {
                    // torch
                    mCameraView.setFlash(2);
                } else {
                    // off
                    mCameraView.setFlash(0);
                }
                // The state flips only on devices with a flash, so it keeps matching the mode last
                // set.
                flashTorch = !flashTorch;
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        // Other items fall through to the default handling.
        boolean superResult = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return superResult;
    }

    @Override
    public void onPause() {
        // Stops the preview whenever the activity leaves the foreground; onResume decides whether
        // to start it again.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Empty arrays mean the request was cancelled and are ignored. Exactly one permission
            // is ever requested with this code, so any other shape is treated as an error.
            if (permissions.length == 0 && grantResults.length == 0) {
                return;
            }
            if (permissions.length != 1 || grantResults.length != 1) {
                throw new RuntimeException("Error on requesting camera permission.");
            }
            // A grant needs no action here, because onResume starts the preview. A denial shows a
            // message and paints the window background black.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.camera_permission_not_granted,
                        Toast.LENGTH_LONG).show();
                getWindow().setBackgroundDrawableResource(android.R.color.black);
            }
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // Starts the preview only when neither reviewing nor capturing. While a photo is shown,
        // the preview stays stopped until cancel restarts it.
        if (takeButton.getVisibility() == View.VISIBLE) {
            // Start camera preview
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mCameraView.start();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // When the system advises explaining the request, this dialog asks first, and its
                // OK button makes the request.
                ConfirmationDialogFragment
                        .newInstance(R.string.camera_permission_confirmation,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION,
                                R.string.camera_permission_not_granted)
                        .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
            } else {
                // Asks directly only once per activity instance, so a denial does not trigger a
                // new request on every resume.
                if (requestPermission) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION);
                    requestPermission = false;
                }
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Switches to the review state after a capture: it hides the progress bar and the take button,
     * shows cancel and confirm, and slides them apart.
     */
    public void startTypeBtnAnimator() {
        invalidateOptionsMenu();
        progressBar.setVisibility(View.GONE);
        takeButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        // Both stay unclickable until the confirm slide ends, so a tap cannot land during the 200
        // ms animation.
        cancelButton.setClickable(false);
        confirmButton.setClickable(false);

        // Each button moves a quarter of the screen width. On a 1080 px wide display, cancel
        // slides 270 px left and confirm slides 270 px right.
        int offset = (getResources().getDisplayMetrics().widthPixels / 4);
        ObjectAnimator imageViewObjectAnimator = ObjectAnimator
                .ofFloat(cancelButton, "translationX", 0, -offset)
                .setDuration(200);
        imageViewObjectAnimator.setDuration(200);
        imageViewObjectAnimator.start();

        ObjectAnimator imageViewObjectAnimator2 = ObjectAnimator
                .ofFloat(confirmButton, "translationX", 0, offset)
                .setDuration(200);
        imageViewObjectAnimator2.setDuration(200);
        imageViewObjectAnimator2.start();
        // Listener is on the confirm animation only. Both slides start together with the same
        // duration, so both have finished when it fires.
        imageViewObjectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cancelButton.setClickable(true);
                confirmButton.setClickable(true);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to the instrumentation hook, then passes it to the default dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the instrumentation hook, then passes it to the default handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {

        // Restart and start are bracketed by instrumentation begin and end calls around the
        // default lifecycle method.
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

    /**
     * Rationale dialog that requests permissions under a given request code. Its settings travel
     * in the arguments Bundle, which the fragment manager restores when it recreates the fragment.
     */
    public static class ConfirmationDialogFragment extends DialogFragment {

        public static final String ARG_MESSAGE = "message";
        public static final String ARG_PERMISSIONS = "permissions";
        public static final String ARG_REQUEST_CODE = "request_code";
        public static final String ARG_NOT_GRANTED_MESSAGE = "not_granted_message";

        /**
         * Packs the message, permissions, request code and denial message into the arguments,
         * which onCreateDialog reads back.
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
            final Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(args.getInt(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK requests the stored permissions from the host activity,
                                    // whose onRequestPermissionsResult receives the stored request
                                    // code. A missing array throws IllegalArgumentException.
                                    String[] permissions = args.getStringArray(ARG_PERMISSIONS);
                                    if (permissions == null) {
                                        throw new IllegalArgumentException();
                                    }
                                    ActivityCompat.requestPermissions(getActivity(),
                                            permissions, args.getInt(ARG_REQUEST_CODE));
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only shows the denial message; no request is made.
                                    Toast.makeText(getActivity(),
                                            args.getInt(ARG_NOT_GRANTED_MESSAGE),
                                            Toast.LENGTH_SHORT).show();
                                }
                            })
                    .create();
        }

        @Override
        @NBSInstrumented
        public void onHiddenChanged(boolean hidden) {
            // Each override below calls the default method first and then reports the event to the
            // fragment tracking helper.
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
}
