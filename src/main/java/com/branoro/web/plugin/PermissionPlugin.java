/*
 * Lets Cordova pages request Android runtime permissions as an RxJava stream and end such streams
 * when the plugin is destroyed. requestPermissions wraps the RxPermissions request. When access is
 * refused and the system offers no rationale, it opens a dialog that points the user to settings.
 * bindToLifecycle is a separate transformer that callers compose onto a stream, and onDestroy
 * fires the signal that transformer waits for.
 */
package com.branoro.web.plugin;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.branoro.fragment.PermissionSettingDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.apache.cordova.CordovaPlugin;

public class PermissionPlugin extends CordovaPlugin {
    /**
     * Emits from onDestroy; any stream composed with bindToLifecycle completes at that point.
     */
    private final PublishSubject<Boolean> destroyed = PublishSubject.create();

    /** Ends the stream when the page's plug-ins are destroyed. */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.takeUntil(destroyed);
    }

    @Override
    public void onDestroy() {
        // Fires before the base class teardown runs.
        destroyed.onNext(true);
        super.onDestroy();
    }
    //请求权限

    public Observable<Boolean> requestPermissions(String... permissions) {
        // The stream is cold, so nothing is requested until it is subscribed; it subscribes on the
        // main thread and emits whether all listed permissions were granted.
        return Observable.just(permissions).subscribeOn(AndroidSchedulers.mainThread())
                .concatMap(new Function<String[], ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String[] permissions) throws Exception {
                        return new RxPermissions(cordova.getActivity()).request(permissions);
                    }
                }).doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) throws Exception {
                        // On refusal, the first permission that is still denied and has no
                        // rationale to show, as after a permanent denial, gets the settings
                        // dialog. At most one dialog opens per result. The activity must be a
                        // FragmentActivity for the cast to succeed.
                        if (!isGranted) {
                            for (String permission : permissions) {
                                int permissionResult = ContextCompat.checkSelfPermission(cordova.getActivity(), permission);
                                if (permissionResult == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission)) {
                                    FragmentActivity activity = (FragmentActivity) cordova.getActivity();
                                    PermissionSettingDialog permissionSettingDialog = new PermissionSettingDialog();
                                    permissionSettingDialog.showDialog(activity.getSupportFragmentManager(), permission);
                                    return;
                                }
                            }
                        }
                    }
                });
    }
}
