/*
 * Extends the base BLE plugin so that, on Android 12 (VERSION_CODES.S) and later, the
 * "getBlueStatus" action first asks for the runtime Bluetooth permissions and runs the status
 * lookup only once they are granted. execute intercepts that one action and passes every other
 * action, and getBlueStatus on older releases, to the parent. requestPermissions wraps the
 * RxPermissions request on the main thread and, on refusal, opens a settings dialog for a
 * permission the system will no longer prompt for.
 */
package com.drarezo.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.hbt.assistantlib.bleplugin.HbtBle;
import com.branoro.fragment.PermissionSettingDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class CustomHbtBle extends HbtBle {

    /**
     * Runtime permissions introduced in Android 12; the whole array is requested at once, so the
     * single emitted result is true only when all three are allowed.
     */
    public final String[] bluetoothPermissions = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE
    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        if (action.equals("getBlueStatus") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(bluetoothPermissions).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // When permission is refused the callback is answered with an error, so the
                    // JavaScript side always gets a result.
                    if (aBoolean) {
                        getBlueStatusAction(callbackContext);
                    } else {
                        callbackContext.error("Bluetooth permission denied");
                    }
                }
            });
            // Returning true tells Cordova the action is handled, even though the answer arrives
            // later from the subscription.
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Emits one combined boolean per request. On false, the loop finds the first still-denied
     * permission for which no rationale should be shown, which after a refusal means the system
     * dialog will not appear again. It shows the settings dialog for that one permission and
     * stops, so a call opens at most one dialog.
     */
    public Observable<Boolean> requestPermissions(final String... permissions) {
        return Observable.just(permissions)
                .subscribeOn(AndroidSchedulers.mainThread())
                .concatMap(strings ->
                        new RxPermissions(cordova.getActivity()).request(permissions)).doOnNext(aBoolean -> {
                    if (!aBoolean) {
                        // Permanently denied permissions can only be granted from the system settings
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(cordova.getActivity(), permission)
                                    == PackageManager.PERMISSION_DENIED) {
                                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), permission);
                                if (!showRationale) {
                                    FragmentActivity activity = cordova.getActivity();
                                    new PermissionSettingDialog().showDialog(activity.getSupportFragmentManager(), permission);
                                    return;
                                }
                            }
                        }

                    }
                });
    }
}
