/*
 * Answers one-shot location requests over a binder interface by taking a fix through MapBean and
 * passing it to the remote IMapOnceCallback. When the coordinates fall inside AMap data coverage,
 * the AMap address is forwarded as is. Otherwise the address is reverse-geocoded through
 * GoogleMapBean on an io thread, and the callback is then invoked on the main thread. A failed fix
 * goes to the callback's onFail with the error code, error info, location detail and device id.
 */
package com.branoro.web.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.CoordinateConverter;
import com.drarezo.location.ILocation;
import com.branoro.bean.MapBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IGoogleMap;
import com.branoro.web.bean.GoogleMapBean;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class IGoogleMapImpl extends IGoogleMap.Stub {


    @Override
    public void startUpdatingLocation(long interval) throws RemoteException {
    }

    @Override
    public void stopUpdatingLocation() throws RemoteException {

    }

    @Override
    public void location(final IMapOnceCallback callback) throws RemoteException {
        // MapBean reports the outcome through exactly one of the two LocationOnceCallBack methods
        // below, so every remote callback call starts from there.
        MapBean.getInstance(CommonApplication.getApp()).location(new MapBean.LocationOnceCallBack() {
            @Override
            public void onResult(final ILocation location) {
                try{
                    if(callback != null){
                        // This check picks the path: true forwards the AMap fields right away,
                        // false starts the asynchronous Google lookup, and the callback is invoked
                        // later.
                        boolean aMapDataAvailable = CoordinateConverter.isAMapDataAvailable(location.getLatitude(), location.getLongitude());
                        if(aMapDataAvailable){
                            callback.onResult(location,
                                    location.getLongitude(), location.getLatitude(), location.getAddress(),
                                    location.getCountry(), location.getProvince(), location.getCity(),
                                    location.getCityCode(), location.getDistrict(), location.getStreet(),
                                    location.getErrorCode(), location.getLocationDetail());
                        }else{
                            // Outside AMap coverage: resolve the address through Google instead
                            final String[] addresses = new String[1];
                            // The one-slot addresses array exists because the anonymous classes
                            // below can only capture effectively final locals, so the map step
                            // writes the chosen address into the slot and both subscribers read
                            // it.
                            Observable
                                    .fromCallable(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            // Runs on an io thread because of subscribeOn, so the
                                            // network lookup stays off the thread that delivered
                                            // the location.
                                            return GoogleMapBean.getInstance(CommonApplication.getApp())
                                                    .reverseGeocode(location.getLatitude(), location.getLongitude());
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .map(new Function<String, ILocation>() {
                                        @Override
                                        public ILocation apply(String s) throws Exception {
                                            // An empty or null Google answer falls back to the
                                            // AMap address; for example, if reverseGeocode returns
                                            // "", addresses[0] becomes location.getAddress().
                                            addresses[0] = TextUtils.isEmpty(s) ? location.getAddress() : s;
                                            return location;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ILocation>() {
                                        @Override
                                        public void accept(ILocation location) throws Exception {
                                            // Runs on the main thread because of observeOn, and
                                            // sends every AMap field unchanged except the address,
                                            // which comes from the slot.
                                            callback.onResult(location,
                                                    location.getLongitude(), location.getLatitude(), addresses[0],
                                                    location.getCountry(), location.getProvince(), location.getCity(),
                                                    location.getCityCode(), location.getDistrict(), location.getStreet(),
                                                    location.getErrorCode(), location.getLocationDetail());
                                        }
                                    },
                                            new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // Reached when the lookup fails before map has run,
                                                    // so addresses[0] is still null; the callback then
                                                    // gets a null address and the other fields
                                                    // unchanged.
                                                    callback.onResult(location,
                                                            location.getLongitude(), location.getLatitude(), addresses[0],
                                                            location.getCountry(), location.getProvince(), location.getCity(),
                                                            location.getCityCode(), location.getDistrict(), location.getStreet(),
                                                            location.getErrorCode(), location.getLocationDetail());
                                                }
                                            });
                        }
                    }
                }catch (RemoteException e){
                    // Only covers RemoteException thrown while this method is running; calls made
                    // later from the Rx subscribers are outside this try block.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ILocation location) {
                try{
                    if(callback != null){
                        // Adds the AMap device id to the error fields so the caller gets them all
                        // in one call.
                        callback.onFail(location.getErrorCode(), location.getErrorInfo(), location.getLocationDetail(), AMapLocationClient.getDeviceId(CommonApplication.getApp()));
                    }
                }catch (RemoteException e){
                    e.printStackTrace();
                }
            }
        }, 3);
    }

    @Override
    public void poiSearch(String queryText,
                          int curPage, int page_size,
                          double latitude, double longitude, String citycode,
                          IPoiCallback callback) throws RemoteException {
    }
}
