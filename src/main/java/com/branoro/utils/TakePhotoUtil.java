/*
 * Starts the picture flows: picking an image from the gallery, capturing one with the camera after
 * a runtime camera permission, and cropping an image in CropImageActivity, each from either an
 * Activity or a BaseFragment. Every start call goes through startActivityForResult with one of the
 * three request codes, so the caller's onActivityResult can tell the results apart. Crop paths
 * live under URL.CROP_IMAGES_PATH, and findLatestFile recovers the newest file there when no path
 * is given.
 */
package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.util.FileProvider7;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.crop.CropImageActivity;
import com.branoro.wrap.R;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class TakePhotoUtil {

    /**
     * Request codes passed to startActivityForResult; the matching result comes back to
     * onActivityResult with the same value.
     */
    public static final int REQUEST_CODE_GALLERY = 0X1001;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0X1002;
    public static final int REQUEST_CODE_CROP_IMAGE = 0X1003;

    public static final String cropActivityClassName = URL.APP_PACKAGE_NAME + ".CropImageActivity";

    public static Intent createCropIntent(boolean circleCrop, String imagePath) {
        // Built against the application context, so no Activity is needed to create it;
        // startCropForActivity or startCropForFragment chooses who starts it.
        Intent cropIntent = new Intent(CommonApplication.getAppContext(), CropImageActivity.class);
        cropIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        cropIntent.putExtra("image-organizationUser", imagePath);
        cropIntent.putExtra("scale", true);
        // Both branches ask for a square aspect; only the non-circle branch also fixes the output
        // at 500 by 500 pixels, and the circle branch sets no output size.
        if (circleCrop) {
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
        } else {
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 2);
            cropIntent.putExtra("outputX", 500);
            cropIntent.putExtra("outputY", 500);
        }

        return cropIntent;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The input stream is closed in finally even
     * when a read or write throws, but the output stream stays open, so flushing and closing it is
     * the caller's job.
     */
    public static void copyStream(InputStream iStream, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = iStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            iStream.close();
        }
    }

    public static String createCropImagePath() {
        // Names the file after the current time in milliseconds, so a value of 12345 gives
        // CROP_IMAGES_PATH/12345.jpg; two calls in the same millisecond return the same path.
        return String.format(Locale.getDefault(), URL.CROP_IMAGES_PATH + File.separator + "%d.jpg", System.currentTimeMillis());
    }


    /**
     * Looks only at regular files and keeps the one with the largest lastModified. Starting from
     * Long.MIN_VALUE means even a file with time 0 is taken, and on a tie the first file listed
     * wins. Returns null for a missing directory or one with no files.
     */
    public static File findLatestFile(String fileDir) {

        File[] files = new File(fileDir).listFiles(File::isFile);
        // listFiles returns null when the directory does not exist
        if (files == null) {
            return null;
        }
        long lastModifiedTime = Long.MIN_VALUE;
        File recentFile = null;
        for (File file : files) {
            if (file.lastModified() > lastModifiedTime) {
                recentFile = file;
                lastModifiedTime = file.lastModified();
            }
        }
        return recentFile;
    }


    public static void startCropForActivity(Activity activity, Boolean isCircle, String imagePath) {
        // isCircle is unboxed when passed on, so a null Boolean throws NullPointerException.
        Intent intent = createCropIntent(isCircle, imagePath);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public static void startCropForFragment(BaseFragment fragment, Boolean isCircle, String imagePath) {
        Intent intent = createCropIntent(isCircle, imagePath);
        fragment.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public static void startCropImage(Activity activity, String cropImagePath) {
        // An empty path falls back to the newest file in the crop directory, and the crop always
        // starts with isCircle false. When neither gives a path, only an error is logged.
        if (TextUtils.isEmpty(cropImagePath)) {
            File file = findLatestFile(URL.CROP_IMAGES_PATH);
            if (file != null) {
                cropImagePath = file.getPath();
            }
        }
        if (!TextUtils.isEmpty(cropImagePath)) {
            startCropForActivity(activity, false, cropImagePath);
        } else {
            MLog.e("Crop image organizationUser is null");
        }
    }

    public static void takeGallery(Activity activity) {
        try {
            Intent it = new Intent(Intent.ACTION_PICK);
            it.setType("image/*");
            activity.startActivityForResult(it, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void takePicture(@NonNull Activity activity) {
        takePicture(activity, null);
    }

    public static void takePicture(@NonNull Activity activity, @Nullable File imagFile) {
        // The cast requires the Activity to be a FragmentActivity. The permission result arrives
        // asynchronously, so the lambda runs after this method has returned.
        new RxPermissions((androidx.fragment.app.FragmentActivity) activity)
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        try {
                            File dir = activity.getExternalCacheDir();
                            // Without a caller file, a temp file with prefix tp_ and suffix .jpg
                            // is created in the external cache directory; if that directory is
                            // null, createTempFile uses the system temp directory. The camera app
                            // writes the photo to this file's FileProvider URI.
                            File file = imagFile == null ? File.createTempFile("tp_", ".jpg", dir) : imagFile;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(activity, file));
                            intent.putExtra("return-data", true);
                            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                        } catch (ActivityNotFoundException | IOException e) {
                            MLog.e(e);
                        }
                    } else {
                        // A denied permission only shows a toast, and nothing is started, so no
                        // result reaches onActivityResult.
                        ToastUtils.showShort(activity, R.string.permission_camera_failed);
                    }
                });


    }


    public static void takeGallery(BaseFragment fragment) {
        try {
            Intent it = new Intent(Intent.ACTION_PICK);
            it.setType("image/*");
            fragment.startActivityForResult(it, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void takePicture(@NonNull BaseFragment fragment) {
        takePicture(fragment, null);
    }

    public static void takePicture(@NonNull BaseFragment fragment, @Nullable File imagFile) {
        // RxPermissions needs the host activity, so a fragment that is not attached returns
        // without asking.
        if (fragment.getActivity() == null) {
            return;
        }
        new RxPermissions(fragment.getActivity())
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    // The fragment may have been detached while the permission dialog was shown.
                    // Without a context, nothing is started and no toast is shown.
                    if (fragment.getContext() == null) {
                        return;
                    }
                    if (granted) {
                        try {
                            // getContext() is read again when the permission result arrives; a
                            // fragment detached by then has returned above.
                            File dir = fragment.getContext().getExternalCacheDir();
                            File file = imagFile == null ? File.createTempFile("tp_", ".jpg", dir) : imagFile;
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(fragment.getContext(), file));
                            intent.putExtra("return-data", true);
                            fragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                        } catch (ActivityNotFoundException | IOException e) {
                            MLog.e(e);
                        }
                    } else {
                        ToastUtils.showShort(fragment.getContext(), R.string.permission_camera_failed);
                    }
                });


    }

    public static void startCropImage(BaseFragment fragment, String cropImagePath) {
        if (TextUtils.isEmpty(cropImagePath)) {
            File file = findLatestFile(URL.CROP_IMAGES_PATH);
            if (file != null) {
                cropImagePath = file.getPath();
            }
        }
        if (!TextUtils.isEmpty(cropImagePath)) {
            startCropForFragment(fragment, false, cropImagePath);
        } else {
            MLog.e("Crop image organizationUser is null");
        }
    }
}
