/*
 * Shows an action sheet of photo sources and drives the capture flow for an activity or a
 * fragment. The sheet position picks the path: 0 requests camera permission and takes a picture, 1
 * requests storage permission and opens the gallery, 2 reports a cancel. The caller must forward
 * results to onActivityResult or onFragmentResult: a gallery result (4097) is copied into a temp
 * file off the main thread and then cropped, a camera result (4098) goes straight to crop, and the
 * crop result (4099) hands the image path to the ResultCallback.
 */
package app.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.connect.R;
import com.branoro.utils.AppUtil;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.web.bean.MideaCommonPluginImpl;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoPicker {
    public interface ResultCallback {
        void onResult(String path);
    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Sheet labels, set only by create, so a picker built with new has null here; the click
     * handlers act on positions 0 to 2 only, so any later entry does nothing.
     */
    public String[] pickModes;

    public static PhotoPicker create(Context context, boolean isSupportSave) {
        PhotoPicker picker = new PhotoPicker();
        // isSupportSave only selects which string array supplies the labels; this class handles no
        // save action itself.
        picker.pickModes = context.getResources().getStringArray(isSupportSave ? R.array.p_session_photo_pick_mode_with_save : R.array.p_session_photo_pick_mode);
        return picker;
    }

    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data,
            ResultCallback selectCallback) {
        // Any code other than RESULT_OK ends the flow with no callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 4097: // 从相册获取
                cropFromGallery(activity, data);
                break;
            case 4098: // 拍照
                // null is passed as the path here, unlike the gallery case, which passes the
                // copied temp file.
                TakePhotoUtil.startCropImage(activity, null);
                break;
            case 4099: // 获取剪裁后的图像
                if (selectCallback != null) {
                    // The cropped image path is read from the result extra under this key; with a
                    // null callback it is discarded.
                    selectCallback.onResult(data.getStringExtra("image-organizationUser"));
                }
                break;
        }
    }

    public void onFragmentResult(BaseFragment fragment, int requestCode, int resultCode, Intent data,
            ResultCallback selectCallback) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Same dispatch as onActivityResult, but the copy and crop are started through the
        // fragment instead of an activity.
        switch (requestCode) {
            case 4097: // 从相册获取
                cropFromGalleryFragment(fragment, data);
                break;
            case 4098: // 拍照
                TakePhotoUtil.startCropImage(fragment, null);
                break;
            case 4099: // 获取剪裁后的图像
                if (selectCallback != null) {
                    selectCallback.onResult(data.getStringExtra("image-organizationUser"));
                }
                break;
        }
    }

    public void showPicker(BaseActivity activity) {
        showPickerWithCallback(activity, null, null);
    }

    /**
     * Like showPicker but passes the capture target file, which may be null.
     */
    public void showPickerWithFile(BaseActivity activity, @Nullable File outputFile) {
        showPickerWithCallback(activity, outputFile, null);
    }

    public void showPickerWithCallback(@NonNull final BaseActivity activity,
            @Nullable final File outputFile,
            @Nullable final CancelCallback cancelCallback) {
        McActionSheet.ListAdapter<String> adapter = new McActionSheet.ListAdapter<>(pickModes);
        adapter.setOnItemClickListener((parent, view, data) -> {
            // The row position, not its label, chooses the action, so the order of pickModes
            // decides what each row does.
            switch (view.getAdapterPosition()) {
                case 0: // 拍照
                    // Capture starts only in CameraPermissionCallback after a grant; a denial ends
                    // silently, unlike the fragment path, which shows a toast.
                    MideaCommonPluginImpl.requestCameraPermission(activity,
                            new CameraPermissionCallback(this, activity, outputFile));
                    break;
                case 1: // 从相册获取
                    // A denied storage permission ends without any feedback.
                    MideaCommonPluginImpl.requestStoragePermission(activity, granted -> {
                        if (granted) {
                            TakePhotoUtil.takeGallery(activity);
                        }
                    });
                    break;
                case 2: // 取消
                    // Position 2 is the only path that calls cancelCallback, and only when one was
                    // given.
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                    break;
            }
        });
        McActionSheet sheet = new McActionSheet.Builder().setAdapter(adapter).build();
        sheet.show(activity.getSupportFragmentManager());
    }

    public void showPickerForFragment(@NonNull final BaseFragment fragment,
            @Nullable final File outputFile,
            final CancelCallback cancelCallback) {
        // Permission requests need the host activity, so a detached fragment gets no sheet.
        if (fragment.getActivity() == null) {
            return;
        }
        McActionSheet.ListAdapter<String> adapter = new McActionSheet.ListAdapter<>(pickModes);
        adapter.setOnItemClickListener((parent, view, data) -> {
            switch (view.getAdapterPosition()) {
                case 0: // 拍照
                    // A new RxPermissions is built from the host activity on each click; a denial
                    // shows a short toast instead of capturing.
                    new RxPermissions(fragment.getActivity()).request(Manifest.permission.CAMERA).subscribe(granted -> {
                        if (granted) {
                            TakePhotoUtil.takePicture(fragment, outputFile);
                        } else {
                            ToastUtils.showShort(fragment.getContext(), com.branoro.wrap.R.string.permission_camera_failed);
                        }
                    });
                    break;
                case 1: // 从相册获取
                    // Unlike the camera branch, the gallery is opened whatever value granted has.
                    new RxPermissions(fragment.getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                TakePhotoUtil.takeGallery(fragment);
                            });
                    break;
                case 2: // 取消
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                    break;
            }
        });
        McActionSheet sheet = new McActionSheet.Builder().setAdapter(adapter).build();
        // Shown through the fragment's own FragmentManager rather than the activity's.
        sheet.show(fragment.getFragmentManager());
    }

    private void cropFromGallery(BaseActivity activity, Intent data) {
        // Temp path for the copied gallery image; the same path is later handed to the cropper.
        String tempFile = TakePhotoUtil.createCropImagePath();
        // The copy runs on AppUtil.chatPool so stream IO stays off the main thread;
        // bindToLifecycle ties the stream to the activity's lifecycle.
        Observable.just(data).subscribeOn(AppUtil.chatPool()).doOnNext(picked -> {
            InputStream is = activity.getContentResolver().openInputStream(picked.getData());
            FileOutputStream fos = new FileOutputStream(new File(tempFile));
            TakePhotoUtil.copyStream(is, fos);
            fos.close();
        }).compose(activity.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            // Runs on the main thread and only after the copy finished; any failure, such as an
            // unreadable content Uri, goes to MLog.e and no crop starts.
            TakePhotoUtil.startCropImage(activity, tempFile);
        }, MLog::e);

    }

    /**
     * Fragment version of cropFromGallery with the same thread and lifecycle handling; the content
     * resolver is taken from the fragment's activity.
     */
    private void cropFromGalleryFragment(BaseFragment fragment, Intent data) {
        String tempFile = TakePhotoUtil.createCropImagePath();
        Observable.just(data)
                .subscribeOn(AppUtil.chatPool())
                .doOnNext(picked -> {
                    InputStream is = fragment.getActivity().getContentResolver().openInputStream(picked.getData());
                    FileOutputStream fos = new FileOutputStream(new File(tempFile));
                    TakePhotoUtil.copyStream(is, fos);
                    fos.close();
                })
                .compose(fragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    TakePhotoUtil.startCropImage(fragment, tempFile);
                }, MLog::e);
    }
}
