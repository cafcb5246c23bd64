/*
 * Runs a pick-a-photo flow for either a BaseActivity or a BaseFragment; the two variants mirror
 * each other. showPicker opens an action sheet whose labels come from a string array chosen in
 * newInstance. Depending on the row tapped, it requests camera or storage permission, starts
 * capture or gallery through TakePhotoUtil, or calls a save callback. The host must forward its
 * onActivityResult here. Code 4097 copies the content behind the result Intent's URI into a fresh
 * crop path on a background pool, then starts cropping on the main thread. Code 4098 starts
 * cropping with a null path, and 4099 passes the returned image path to the callback.
 */
package com.drarezo.me.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.connect.R;
import com.branoro.utils.AppUtil;
import com.branoro.utils.TakePhotoUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;


public class PhotoPickerHelper {

    public interface SaveImageCallback{
        void onClickSave();
    }

    public interface CropImageCallback{
        void onResult(String path);
    }

    /**
     * Sheet labels. Their list positions map to the switch in showPicker: 0 is camera, 1 is
     * gallery, 2 is the save callback.
     */
    private String[] modes;
    /**
     * The private constructor forces use of newInstance, which always fills modes before the
     * helper is returned.
     */
    private PhotoPickerHelper(){}

    public static PhotoPickerHelper newInstance(Context context, boolean isDisplaySave) {
        PhotoPickerHelper helper = new PhotoPickerHelper();
        // isDisplaySave selects the array variant that carries the extra save entry.
        String[] modes = context.getResources().getStringArray(isDisplaySave ?
                R.array.p_session_photo_pick_mode_with_save:R.array.p_session_photo_pick_mode);
        helper.modes = modes;
        return helper;

    }

    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data, CropImageCallback callback) {

        // Cancelled or failed results are dropped for every request code, so callbacks only ever
        // see RESULT_OK data.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 4097:
                createIconInLocal(activity, data);
                break;
            case 4098:
                TakePhotoUtil.startCropImage(activity, null);
                break;
            case 4099:
                if (callback!=null){
                    callback.onResult(data.getStringExtra("image-organizationUser"));
                }
                break;
            default:
                break;
        }
    }

    public void onActivityResult(BaseFragment fragment, int requestCode, int resultCode, Intent data, CropImageCallback callback) {
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 4097:
                createIconInLocal(fragment, data);
                break;
            case 4098:
                TakePhotoUtil.startCropImage(fragment, null);
                break;
            case 4099:
                if (callback!=null){
                    callback.onResult(data.getStringExtra("image-organizationUser"));
                }
                break;
            default:
                break;
        }
    }

    private void createIconInLocal(BaseFragment fragment, Intent data) {
        // The path is created once, before subscribing, so the copy step and the later crop step
        // use the same file.
        final String absolutePath = TakePhotoUtil.createCropImagePath();
        // The copy runs on AppUtil.chatPool and cropping is switched back to the main thread.
        // bindToLifecycle ends the chain with the host's lifecycle. A copy error goes to MLog::e
        // and cropping is not started.
        Observable.just(data)
                .subscribeOn(AppUtil.chatPool())
                .doOnNext(intent -> {
                    InputStream inputStream = fragment.getActivity().getContentResolver().openInputStream(intent.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(absolutePath));
                    TakePhotoUtil.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                }).compose(fragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> TakePhotoUtil.startCropImage(fragment, absolutePath), MLog::e);
    }

    private void createIconInLocal(BaseActivity activity, Intent data) {
        // Same chain as the fragment variant, but it reads through the activity's content resolver
        // and crops into the activity.
        final String absolutePath = TakePhotoUtil.createCropImagePath();
        Observable.just(data)
                .subscribeOn(AppUtil.chatPool())
                .doOnNext(intent -> {
                    InputStream inputStream = activity.getContentResolver().openInputStream(intent.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(absolutePath));
                    TakePhotoUtil.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                }).compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> TakePhotoUtil.startCropImage(activity, absolutePath), MLog::e);
    }

    public void showPicker(BaseActivity activity) {
        // Delegates with no target file and no save callback.
        showPicker(activity, null);
    }

    public void showPicker(BaseActivity activity, @Nullable File file) {
        showPicker(activity, file, null);
    }


    public void showPicker(@NonNull BaseActivity activity, @Nullable File file, @Nullable SaveImageCallback callback) {

        McActionSheet.ListAdapter<String> adapter = new McActionSheet.ListAdapter<>(modes);
        adapter.setOnItemClickListener((McActionSheet.OnItemClickListener<String>) (actionSheet, holder, item) -> {
            // The tapped row's adapter position selects the action, so it depends on the order of
            // the modes array.
            switch (holder.getAdapterPosition()){

                case 0:
                    new RxPermissions(activity)
                            .request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    // A null file is passed through unchanged to
                                    // TakePhotoUtil.takePicture.
                                    TakePhotoUtil.takePicture(activity, file);
                                } else {
                                    // Denying camera permission only shows a short toast; no
                                    // capture starts.
                                    ToastUtils.showShort(activity, com.branoro.wrap.R.string.permission_camera_failed);
                                }
                            });
                    break;

                case 1:
                    new RxPermissions(activity)
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(granted -> TakePhotoUtil.takeGallery(activity));
                    break;
                case 2:
                    if (callback!=null)
                        callback.onClickSave();
                default:
                    break;
            }

        });

        // The sheet is shown through the activity's support fragment manager. The listener above
        // keeps activity, file and callback captured until a row is tapped.
        new McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
                .show(activity.getSupportFragmentManager());
    }

    public void showPicker(@NonNull BaseFragment fragment, @Nullable File file, SaveImageCallback callback) {

        // Without a host activity there is nothing to request permissions from or show the sheet
        // on, so the call does nothing.
        if (fragment.getActivity() == null) {
            return;
        }

        McActionSheet.ListAdapter<String> adapter = new McActionSheet.ListAdapter<>(modes);
        adapter.setOnItemClickListener((McActionSheet.OnItemClickListener<String>) (actionSheet, holder, item) -> {
            switch (holder.getAdapterPosition()){

                case 0:
                    new RxPermissions(fragment.getActivity())
                            .request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    TakePhotoUtil.takePicture(fragment, file);
                                } else {
                                    // The toast uses the fragment's context.
                                    ToastUtils.showShort(fragment.getContext(), com.branoro.wrap.R.string.permission_camera_failed);
                                }
                            });
                    break;

                case 1:
                    new RxPermissions(fragment.getActivity())
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(granted -> TakePhotoUtil.takeGallery(fragment));
                    break;

                case 2:
                    if (callback!=null)
                        callback.onClickSave();
                default:
                    break;
            }

        });

        new McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
                .show(fragment.getFragmentManager());
    }
}
