/*
 * Forwards a subscription fetch for a numeric id to the ServiceBean singleton. The resulting
 * ServiceInfo is relayed to a remote callback, and the Result object is dropped.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.drarezo.http.result.Result;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.web.IServiceNo;
import com.branoro.web.cb.IGetServiceInfoCallBack;

public class IServiceNoImpl extends IServiceNo.Stub {
    @Override
    public void fetchSubscribe(int srid, final IGetServiceInfoCallBack cb) throws RemoteException {
        ServiceBean.getInstance().fetchSubscribe(srid, new ServiceBean.GetServiceInfoCallBack() {
            @Override
            public void callBack(ServiceInfo serviceInfo, Result result) {
                // With a null callback the fetch still runs, but its outcome is discarded.
                if(cb != null){
                    try {
                        cb.callBack(serviceInfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        },false);
    }
}
