/*
 * Asks for runtime permissions on behalf of a remote caller and reports one Boolean to its
 * callback on the main thread, with any error reported as false.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.drarezo.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IPermissions;
import com.branoro.web.cb.IPermissionCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class IPermissionsImpl extends IPermissions.Stub {


    @Override
    public void request(String[] permissions, final IPermissionCallback callback) throws RemoteException {
        // The request uses the application context, and observeOn makes sure both callback paths
        // run on the main thread.
        RxPermissionsUtils.request(CommonApplication.getAppContext(), permissions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if(callback != null){
                            callback.onResult(granted);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        // An error counts as not granted, so the caller always receives a single
                        // answer.
                        if(callback != null){
                            callback.onResult(false);
                        }
                    }
                });
    }
}
