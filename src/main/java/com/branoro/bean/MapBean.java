/*
 * Wraps a shared LocationManager to provide one-shot location fixes, continuous location updates
 * and POI keyword search. Results are delivered as callbacks or JSON strings. Each location entry
 * point first requests coarse and fine location permission through RxPermissionsUtils and shows a
 * toast when it is refused. Continuous updates are not returned to the caller: each fix or error
 * is posted as an UpdatingMapLocationEvent with a JSON payload on the default EventBus. The single
 * listener kept in locationListener is the one that stopUpdatingLocation removes. getInstance
 * creates one process-wide instance lazily from the application context.
 */
package com.branoro.bean;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.drarezo.location.ILocation;
import com.drarezo.location.LocationManager;
import com.drarezo.location.LocationRequest;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.wrap.R;

import app.buildconfig.PoiData;
import app.buildconfig.LocationChangeListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MapBean {

    /**
     * Set by the first getInstance call; later calls return it and ignore their context argument.
     */
    public static MapBean instance;

    /**
     * Used for permission requests, toasts and device id lookups; it is the application context
     * when created through getInstance.
     */
    public Context context;

    /**
     * Created on the first requestStartUpdatingLocation call and reused afterwards, so repeated
     * starts register the same listener object and stopUpdatingLocation can remove it.
     */
    public LocationChangeListener locationListener;

    public MapBean(Context context) {
        this.context = context;
    }

    public static MapBean getInstance(Context context) {
        if (instance == null) {
            // Taking the application context keeps the singleton from holding on to the caller's
            // Activity.
            instance = new MapBean(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * requestLocation repeats the same permission request before it locates.
     */
    public void location(LocationOnceCallBack callBack, int requestMode) {
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            if (aBoolean) {
                requestLocation(callBack, requestMode);
            } else {
                ToastUtils.showShort(context, com.branoro.wrap.R.string.permission_gps_failed);
            }
        });
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(LocationOnceCallBack callBack, int requestMode) {
        // Modes 1 and 2 pass through unchanged; any other value, such as 0 or 7, becomes 3, so
        // setMode only ever receives 1, 2 or 3.
        final int mode;
        switch (requestMode) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            default:
                mode = 3;
                break;
        }
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            if (aBoolean) {
                // Asks for one fix only, so the listener below is not kept for further updates.
                LocationRequest request = new LocationRequest.Options.Builder().setMode(mode).setSingleShot2(true).build();

                LocationManager.Companion.getInstance().requestSingleUpdate(request, location -> {
                    // Error code 0 means success and the location goes to onResult. Any other code
                    // is logged with its error info and handed to onFail. With a null callback the
                    // result is dropped.
                    if (location.getErrorCode() == 0) {
                        if (callBack != null) {
                            callBack.onResult(location);
                        }
                    } else {
                        MLog.e("AMapLocation onError errorCode:" + location.getErrorCode() + ":errorInfo: " + location.getErrorInfo());
                        if (callBack != null) {
                            callBack.onFail(location);
                        }
                    }
                });
            } else {
                ToastUtils.showShort(context, com.branoro.wrap.R.string.permission_gps_failed);
            }
        });
    }

    public void requestPoiSearch(String keyWord, int pageNum, int pageSize, double lat, double lon, String cityName, POICallBack callBack) {
        // The trailing null argument is passed as is; results arrive asynchronously in the lambda.
        LocationManager.Companion.getInstance().poiSearch(context, keyWord, pageNum, pageSize, lat, lon, cityName, (pois, errorCode) -> {
            // With no callback the results are not converted at all.
            if (callBack!=null){
                try {
                    JSONArray array = new JSONArray();
                    for (PoiData data : pois) {
                        JSONObject json = new JSONObject();
                        json.put("poiId", data.getPoiId());
                        // getLatLng is read as a [latitude, longitude] pair: index 0 is latitude,
                        // index 1 is longitude.
                        json.put("longitude", data.getLatLng()[1]);
                        json.put("latitude", data.getLatLng()[0]);
                        // The parts are joined with no separator, e.g. province "P", city "C",
                        // area "A" and snippet "S" give "PCAS".
                        json.put("address", data.getProvinceName() + data.getCityName() + data.getAdName() + data.getSnippet());
                        json.put("province", data.getProvinceName());
                        json.put("city", data.getCityName());
                        json.put("citycode", data.getCityCode());
                        json.put("title", data.getTitle());
                        array.put(json);
                    }
                    callBack.onResult(array.toString());
                }catch (Exception e){
                    MLog.e(e);
                }
            }
        },null);
    }

    @SuppressLint("MissingPermission")
    public void requestStartUpdatingLocation(long time) {
        // Captured by the listener created below; it starts as "", so the first fix with a
        // non-empty address always gets the full log line.
        AtomicReference<String> lastAddress = new AtomicReference<>("");
        if (locationListener == null) {
            locationListener = location -> {
                try {
                    JSONObject json = new JSONObject();

                    // Any nonzero code posts an error payload (errorInfo, errorCode, device id,
                    // location type and detail) and stops there, with no coordinates. Code 4 and
                    // the other codes produce the same output.
                    if (location.getErrorCode() != 0) {
                        if (location.getErrorCode() == 4) {
                            MLog.i("AMapLocation onError errorCode:" + location.getErrorCode() + "getLocationDetail= " + location.getLocationDetail() +
                                    "errorInfo= " + location.getErrorInfo() + ";getDeviceId=" + AMapLocationClient.getDeviceId(context) + ";getLocationType=" + location.getLocationType());

                            json.put("errorInfo", location.getErrorInfo());
                            json.put("errorCode", location.getErrorCode());
                            json.put("getDeviceId", AMapLocationClient.getDeviceId(context));
                            json.put("getLocationType", location.getLocationType());
                            json.put("getLocationDetail", location.getLocationDetail());
                            UpdatingMapLocationEvent event = new UpdatingMapLocationEvent(json.toString());
                            EventBus.getDefault().post(event);
                        } else {
                            MLog.i("AMapLocation onError errorCode:" + location.getErrorCode() + "getLocationDetail= " + location.getLocationDetail() +
                                    "errorInfo= " + location.getErrorInfo() + ";getDeviceId=" + AMapLocationClient.getDeviceId(context) + ";getLocationType=" + location.getLocationType());

                            json.put("errorInfo", location.getErrorInfo());
                            json.put("errorCode", location.getErrorCode());
                            json.put("getDeviceId", AMapLocationClient.getDeviceId(context));
                            json.put("getLocationType", location.getLocationType());
                            json.put("getLocationDetail", location.getLocationDetail());
                            UpdatingMapLocationEvent event = new UpdatingMapLocationEvent(json.toString());
                            EventBus.getDefault().post(event);
                        }
                        return;
                    }
                    // A successful payload carries errorCode 0 together with the coordinates and
                    // address fields.
                    json.put("errorCode", location.getErrorCode());
                    json.put("longitude", location.getLongitude());
                    json.put("latitude", location.getLatitude());
                    json.put("address", location.getAddress());
                    json.put("province", location.getProvince());
                    json.put("city", location.getCity());
                    json.put("citycode", location.getCityCode());
                    json.put("district", location.getDistrict());
                    json.put("street", location.getStreet());
                    UpdatingMapLocationEvent event = new UpdatingMapLocationEvent(json.toString());
                    // The event is posted for every successful fix, before the duplicate-address
                    // check, so subscribers still receive updates when the address repeats.
                    EventBus.getDefault().post(event);

                    // When the address matches the previous one, only the coordinates are logged
                    // and lastAddress is left unchanged; TextUtils.equals also treats two nulls as
                    // equal.
                    if (TextUtils.equals(lastAddress.get(), location.getAddress())) {
                        MLog.i("startUpdatingLocation onSuccess:" + location.getLongitude() + "," + location.getLatitude());
                        return;
                    }
                    MLog.i("startUpdatingLocation onSuccess :" + json);
                    try {
                        MLog.i("getLocationDetail= " + location.getLocationDetail() + ";getDeviceId=" + AMapLocationClient.getDeviceId(context) + ";getLocationType=" + location.getLocationType());
                    } catch (Exception e) {
                        MLog.e(e.getMessage());
                    }

                    // Recorded only after the full log, so the next fix at the same address takes
                    // the short log path.
                    lastAddress.set(location.getAddress());
                } catch (JSONException e) {
                    MLog.e(e);
                }
            };
        }

        // Only the interval is set; time is passed through unchanged, in whatever unit
        // LocationRequest expects.
        LocationRequest request = new LocationRequest.Options.Builder()
                .setInterval(time)
                .build();
        LocationManager.Companion.getInstance().requestLocationUpdates(request, locationListener);
    }

    public void startUpdatingLocation(long time) {
        // Updates start only after permission is granted; a refusal shows a toast and registers
        // nothing.
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            if (aBoolean) {
                requestStartUpdatingLocation(time);
            } else {
                ToastUtils.showShort(context, com.branoro.wrap.R.string.permission_gps_failed);
            }
        });
    }

    public void stopUpdatingLocation() {
        // Does nothing if updates were never started. The listener is kept, so a later start
        // registers the same object again.
        if (locationListener != null) {
            LocationManager.Companion.getInstance().removeUpdates(locationListener);
        }
    }

    /**
     * onResult receives fixes with error code 0; onFail receives all others.
     */
    public interface LocationOnceCallBack {
        void onResult(ILocation location);

        void onFail(ILocation location);
    }

    /**
     * Receives the POI results as a JSON array string.
     */
    public interface POICallBack {
        void onResult(String list);
    }
}
