/*
 * Passes location, continuous-update and POI search calls from a binder interface to the MapBean
 * singleton and returns the results to remote callbacks. A one-shot fix goes to IMapOnceCallback:
 * onResult with the location fields, or onFail with error details and the AMap device id. POI
 * results go to IPoiCallback unchanged.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.amap.api.location.AMapLocationClient;
import com.drarezo.location.ILocation;
import com.drarezo.log.MLog;
import com.branoro.bean.MapBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IMap;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

public class IMapImpl extends IMap.Stub {

    @Override
    public void location(final IMapOnceCallback callback, int mode) throws RemoteException {
        // mode is passed straight to MapBean.requestLocation.
        MapBean.getInstance(CommonApplication.getApp()).requestLocation(new MapBean.LocationOnceCallBack() {
            @Override
            public void onFail(ILocation location) {
                try {
                    if(callback != null){
                        callback.onFail(location.getErrorCode(), location.getErrorInfo(), location.getLocationDetail(), AMapLocationClient.getDeviceId(CommonApplication.getApp()));
                    }
                }catch (RemoteException e){
                    // A RemoteException from a dead caller is only logged, so MapBean's callback
                    // never sees it.
                    MLog.e(e.getMessage());
                }
            }

            @Override
            public void onResult(ILocation location) {
                try{
                    if(callback != null){
                        callback.onResult(location,
                                location.getLongitude(), location.getLatitude(), location.getAddress(),
                                location.getCountry(), location.getProvince(), location.getCity(),
                                location.getCityCode(), location.getDistrict(), location.getStreet(),
                                location.getErrorCode(), location.getLocationDetail());
                    }
                    // The log line comes after the callback, and the catch covers both, so a
                    // failure in either is logged and dropped.
                    MLog.i("getLocationDetail= "+location.getLocationDetail()+";getDeviceId="+ AMapLocationClient.getDeviceId(CommonApplication.getApp())+";getLocationType="+location.getLocationType());
                }catch (Exception e){
                    MLog.e(e.getMessage());
                }
            }
        }, mode);
    }

    @Override
    public void startUpdatingLocation(long interval, int mode) throws RemoteException {
        // Only the interval is passed on to MapBean.
        MapBean.getInstance(CommonApplication.getApp()).requestStartUpdatingLocation(interval);
    }

    @Override
    public void stopUpdatingLocation() throws RemoteException {
        MapBean.getInstance(CommonApplication.getApp()).stopUpdatingLocation();
    }

    @Override
    public void poiSearch(String queryText,
                          int curPage, int page_size,
                          double latitude, double longitude, String citycode,
                          final IPoiCallback callback) throws RemoteException {
        // Each POI result is forwarded once; a RemoteException from the caller is printed and not
        // rethrown.
        MapBean.getInstance(CommonApplication.getApp()).requestPoiSearch(queryText, curPage, page_size, latitude, longitude, citycode, result -> {
            if(callback != null){
                try{
                    callback.onResult(result);
                }catch (RemoteException e){
                    e.printStackTrace();
                }
            }
        });
    }

}
