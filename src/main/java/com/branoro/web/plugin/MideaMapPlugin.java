/*
 * Bridges JavaScript calls to an external map app for navigation, to one-shot and continuous
 * location, and to POI search. execute picks a branch by action name and always replies through
 * the Cordova CallbackContext, often asynchronously after a permission or settings check. One-shot
 * location tries Huawei location first when HWLocationBean asks for it and falls back to
 * location(), which asks the remote map interface. Continuous updates go through
 * handleLocationSettings, which has a 30-second timeout, or straight to startUpdatingLocation, and
 * send keep-callback results that are also posted on the EventBus. The hasStopUpdatingLocation
 * flag links the start action to stopUpdateLocation, which the stop action and onDestroy both
 * call.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.HWLocation;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.LocationSettingsStates;
import com.huawei.hms.location.LocationUtils;
import com.huawei.hms.support.api.entity.location.coordinate.LonLat;
import com.drarezo.location.ILocation;
import com.drarezo.location.LocationManager;
import com.drarezo.location.LocationRequest;
import com.drarezo.log.MLog;
import com.drarezo.util.GPSUtils;
import com.branoro.bean.HWLocationBean;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.utils.RangersAppLogUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.web.bean.SettingDialogBean;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;
import com.branoro.wrap.R;

import app.buildconfig.LocationChangeListener;
import app.network.signal.KeepAliveState;
import app.network.signal.LocationExtras;

import com.huawei.hmf.tasks.OnFailureListener;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose only mutable field, hasStopUpdatingLocation, starts true, so stopping does
 * nothing until the startUpdatingLocation action has set it to false.
 */
public class MideaMapPlugin extends PermissionPlugin {

    /**
     * Both location permissions, requested together before a POI search is run.
     */
    public final static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     *  是否已停止持续定位
     */
    public boolean hasStopUpdatingLocation = true;
    /**
     * Returns true for every known action even when the reply comes later or never, and false only
     * for an unknown action, which Cordova reports to JavaScript as an invalid action.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        MLog.i("execute----->$action");
        final Activity activity = cordova.getActivity();
        // navTo expects args[0] as longitude, args[1] as latitude and an optional args[2] POI
        // name; it opens a map view in the external app rather than a route.
        if (action.equals("navTo")) { // 导航
            String appName;
            Double dLat;
            Double dLon;
            String poiName;
            try {
                // The app name comes over the remote interface; if that call throws
                // RemoteException the action returns without calling back to JavaScript.
                appName = WebAidlManger.getInterface().getIApplication().getAppName();
                // 目的地
                dLon = args.optDouble(0);
                dLat = args.optDouble(1);
                // poi 名称
                poiName = "";
                if (args.length() > 2) {
                    poiName = args.getString(2);
                }
            } catch (RemoteException e) {
                MLog.e(e);
                return true;
            }
            try {
                // %s on a Double prints its toString form. For example, app "A", empty POI name,
                // lat 39.9 and lon 116.4 give poiname=&lat=39.9&lon=116.4&dev=0.
                String url = String.format("androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0"
                        , appName, poiName, dLat, dLon);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                //将功能Scheme以URI的方式传入data
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Fixing the package sends the intent only to that one app; if it is missing,
                // startActivity throws, and the catch below reports the string resource as an
                // error.
                intent.setPackage("com.autonavi.minimap");
                //启动该页面即可
                activity.startActivity(intent);
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;
        } else if (action.equals("navToWithFrom")) {
            try {
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                // 结束点
                Double endLon = args.optDouble(0);
                Double endLat = args.optDouble(1);
                // 起始点
                Double startLon = args.optDouble(2);
                Double startLat = args.optDouble(3);
                // 目的地名
                String endName = "目的地";
                if (args.length() > 4) {
                    endName = args.getString(4);
                }
                // The start name is always the fixed text 我的位置, and the end name defaults to 目的地
                // when args holds only four elements.
                String url = String.format("androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1"
                        , appName, startLat, startLon, "我的位置", endLat, endLon, endName);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                //将功能Scheme以URI的方式传入data
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.autonavi.minimap");
                //启动该页面即可
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) { // 如果没有安装高德
                // Only this branch knows the app is absent; it offers a link to the market listing
                // and sends nothing to the callback.
                AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                builder.setMessage("尚未安装高德")
                        .setPositiveButton("去安装", (dialogInterface, i) -> {
                            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(it);
                        }).setNegativeButton(android.R.string.cancel, null)
                        .create().show();
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;
        } else if (action.equals("location")) {
            // 定位权限和存储权限检查
            int AMapLocationStatus = KeepAliveState.INSTANCE.getStatus();
            // The early exit below also looks at the keep-alive status; the startUpdatingLocation
            // action leaves that status out.
            boolean storagePermission = SettingDialogBean.INSTANCE.getStorageDialogShown();
            boolean locationPermission = SettingDialogBean.INSTANCE.isLocationPermissionMissing(cordova.getActivity());
            // Returns success, not error, with keep-alive and error info filled from the status.
            // Example: storage dialog already shown and permission still missing gives an
            // immediate reply; on the first call the dialog flag is false, so the flow goes on to
            // the permission check.
            if (AMapLocationStatus == KeepAliveState.STATUS_DEFAULT||(storagePermission&&locationPermission)) {
                JSONObject json = new JSONObject();
                KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                callbackContext.success(json);
                MLog.i("定位权限未开启");
                return true;
            } else {
                // Marks the dialog as shown, so the next call that still lacks location permission
                // takes the early return above.
                SettingDialogBean.INSTANCE.setStorageDialogShown(true);
            }
            // The permission callback reports an int state: 0 goes on to get a fix, 2 replies with
            // success plus error info, and any other value replies with an error.
            MideaCommonPluginImpl.checkLocationPermission(cordova.getActivity(),state->{
                try{
                    if (state == 0) {
                        MLog.i("AMapDeviceId:"+AMapLocationClient.getDeviceId(cordova.getActivity()));
                        // Huawei location is tried only when HWLocationBean asks for it; otherwise
                        // the remote one-shot location() is used directly.
                        if (HWLocationBean.INSTANCE.isNeedHmLocation()) {
                            HWLocationBean.INSTANCE.checkLocationSettings(cordova.getActivity())
                                    .addOnSuccessListener(locationSettingsResponse -> {
                                        LocationSettingsStates locationSettingsStates = locationSettingsResponse.getLocationSettingsStates();
                                        // When the settings check says location is not usable, the
                                        // reply is a success carrying error info built from the
                                        // status read at the start of this action.
                                        if (locationSettingsStates.isLocationUsable()) {
                                            HWLocationBean.location(cordova.getActivity(), new LocationCallback() {
                                                        @Override
                                                        public void onLocationAvailability(LocationAvailability locationAvailability) {
                                                            MLog.i("onLocationAvailability=" + new Gson().toJson(locationAvailability));
                                                            // An unavailable signal falls back to the remote
                                                            // one-shot location; a RemoteException from that
                                                            // call is rethrown unchecked from inside the Huawei
                                                            // callback.
                                                            if (!locationAvailability.isLocationAvailable()) {
                                                                try {
                                                                    location(args, callbackContext);
                                                                } catch (RemoteException e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }
                                                        }
                                                        @Override
                                                        public void onLocationResult(LocationResult locationResult) {
                                                            if (null != locationResult) {
                                                                HWLocation location = locationResult.getLastHWLocation();
                                                                if (null != location) {
                                                                    try {
                                                                        JSONObject map = new JSONObject();
                                                                        // JavaScript receives the pair returned by
                                                                        // LocationUtils.convertCoord, not the raw fix
                                                                        // coordinates.
                                                                        LonLat lonLat = LocationUtils.convertCoord(location.getLatitude(), location.getLongitude(), 1);
                                                                        map.put("latitude", lonLat.getLatitude());
                                                                        map.put("longitude", lonLat.getLongitude());
                                                                        // The address is a plain concatenation of state,
                                                                        // city, county and street, so a null part appears as
                                                                        // the text "null" in the middle of it.
                                                                        map.put("address", location.getState() + location.getCity() + location.getCounty() + location.getStreet());
                                                                        map.put("country", location.getCountryName());
                                                                        map.put("province", location.getState());
                                                                        map.put("city", location.getCity());
                                                                        // For Huawei fixes the citycode field is filled from
                                                                        // the postal code.
                                                                        map.put("citycode", location.getPostalCode());
                                                                        map.put("district", location.getCounty());
                                                                        map.put("street", location.getStreet());
                                                                        map.put("time", location.getTime());
                                                                        // sourceSdk is set only on Huawei-based results,
                                                                        // which lets JavaScript tell them apart from the
                                                                        // remote-map results.
                                                                        map.put("sourceSdk", "huaweimap");
                                                                        KeepAliveState.INSTANCE.putKeepAliveInfo(map);
                                                                        KeepAliveState.INSTANCE.fillErrorInfo(0, map);
                                                                        //华为多源信息
                                                                        LocationExtras.INSTANCE.putHuaweiExtras(map, location);
                                                                        if (null != callbackContext) {
                                                                            callbackContext.success(map);
                                                                        }
                                                                        MLog.i("华为定位成功=" + new Gson().toJson(location));
                                                                    } catch (JSONException exception) {
                                                                        try {
                                                                            location(args, callbackContext);
                                                                        } catch (RemoteException e) {
                                                                            MLog.e(e.getMessage());
                                                                        }
                                                                        MLog.e(exception.getMessage());
                                                                    }
                                                                } else {
                                                                    // A result without a last fix also falls back to the
                                                                    // remote one-shot location.
                                                                    try {
                                                                        location(args, callbackContext);
                                                                    } catch (RemoteException e) {
                                                                        MLog.e(e.getMessage());
                                                                    }
                                                                    MLog.i("华为定位失败=" + new Gson().toJson(locationResult));
                                                                }
                                                            } else {
                                                                // A null result only triggers the settings lookup,
                                                                // and no reply is sent from this branch.
                                                                HWLocationBean.getLocationSettings(cordova.getActivity());
                                                            }
                                                        }
                                                    }, new HWLocationBean.OnLocationListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            // Every failure kind ends in the same fallback to
                                                            // location(); for an ApiException the status code
                                                            // and message are also gathered into a map and
                                                            // logged.
                                                            if (e instanceof ApiException) {
                                                                ApiException exception = (ApiException) e;
                                                                JSONObject map = new JSONObject();
                                                                try {
                                                                    map.put("errorInfo", "HWLocation onError errorCode:" + exception.getStatusCode() + "   errorInfo: " +
                                                                            exception.getStatusMessage());
                                                                    try {
                                                                        location(args, callbackContext);
                                                                    } catch (RemoteException ex) {
                                                                        MLog.e(ex.getMessage());
                                                                    }
                                                                    MLog.e(map.toString());
                                                                } catch (JSONException ex) {
                                                                    try {
                                                                        location(args, callbackContext);
                                                                    } catch (RemoteException remoteException) {
                                                                        MLog.e(remoteException.getMessage());
                                                                    }
                                                                    MLog.e(ex.getMessage());
                                                                }
                                                            } else {
                                                                try {
                                                                    location(args, callbackContext);
                                                                } catch (RemoteException exception) {
                                                                    MLog.e(exception.getMessage());
                                                                }
                                                            }
                                                            MLog.e(e.getMessage());
                                                        }
                                                        @Override
                                                        public void onSuccess() {
                                                            MLog.i("onSuccess");
                                                        }
                                                    }
                                            );
                                        } else {
                                            JSONObject json = new JSONObject();
                                            KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                                            KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                                            callbackContext.success(json);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            try {
                                                location(args, callbackContext);
                                            } catch (RemoteException ex) {
                                                MLog.e(ex.getMessage());
                                            }
                                            MLog.e(e.getMessage());
                                        }
                                    });
                        } else {
                            location(args, callbackContext);
                        }
                    } else if (state == 2) {
                        // State 2 replies with success plus keep-alive and error info rather than
                        // with an error.
                        JSONObject json = new JSONObject();
                        KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                        KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                        callbackContext.success(json);
                    } else {
                        callbackContext.error("定位权限未开启");
                    }
                }catch (Exception e){
                    handleFetchLocationFailed(callbackContext);
                    MLog.e(e.getMessage());
                }

            });

            // Replies arrive later from the permission and location callbacks; execute itself
            // returns at once.
            return true;
        } else if ("startUpdatingLocation".equals(action)) {
            // Set before any check, so a later stop call runs its stop steps even if this request
            // returned early.
            hasStopUpdatingLocation =false;
            // 定位权限和存储权限检查
            boolean storagePermission = SettingDialogBean.INSTANCE.getStorageDialogShown();
            boolean locationPermission = SettingDialogBean.INSTANCE.isLocationPermissionMissing(cordova.getActivity());
            // Same dialog rule as the one-shot action, minus the keep-alive status. The OK result
            // keeps the callback registered, so later results can still reach the same JavaScript
            // callback.
            if (storagePermission&&locationPermission) {
                JSONObject json = new JSONObject();
                KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                int AMapLocationStatus = KeepAliveState.INSTANCE.getStatus();
                KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                PluginResult result = new PluginResult(PluginResult.Status.OK, json);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                MLog.i("定位权限未开启");
                return true;
            } else {
                SettingDialogBean.INSTANCE.setStorageDialogShown(true);
            }
            // The permission request is made on the UI thread, and everything below runs in its
            // result callback.
            cordova.getActivity().runOnUiThread(() -> MideaCommonPluginImpl.requestLocationPermission(cordova.getActivity(),isAgree->{
                try{
                    if (isAgree) {
                        // timeOut is args[0] when present (optLong gives 0 for a non-number) or
                        // 2000 otherwise. For example, args [5000] gives timeOut 5000 and mode 3.
                        final long timeOut;
                        if (args.length() > 0) {
                            timeOut = args.optLong(0);
                        } else {
                            timeOut = 2000;
                        }
                        // mode is args[1] when present (optInt gives 0 for a non-number) or 3;
                        // startUpdatingLocation maps any value other than 1 or 2 to 3.
                        final int mode;
                        if (args.length() >= 2) {
                            mode = args.optInt(1);
                        } else {
                            mode = 3;
                        }
                        // Both fine and coarse permissions must be granted; if either is missing,
                        // a keep-callback OK with error info is sent and no updates are started.
                        if (ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            JSONObject json = new JSONObject();
                            KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                            int AMapLocationStatus = KeepAliveState.INSTANCE.getStatus();
                            KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
                            result.setKeepCallback(true);
                            callbackContext.sendPluginResult(result);
                            MLog.i("定位权限未开启");
                            return;
                        }
                        MLog.i("AMapDeviceId:"+AMapLocationClient.getDeviceId(cordova.getActivity()));
                        if (HWLocationBean.INSTANCE.isNeedHmLocation()) {
                            // The same mode is passed as both amapMode and googleMode, and the
                            // same callback as both the timeout and the result context.
                            HWLocationBean.INSTANCE.checkLocationSettings(cordova.getActivity())
                                    .addOnSuccessListener(locationSettingsResponse -> handleLocationSettings(callbackContext, timeOut, callbackContext, activity, mode, mode, locationSettingsResponse))
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            MLog.e(e.getMessage());
                                            // When the settings check fails, updates start on the
                                            // LocationManager path with the requested mode.
                                            startUpdatingLocation(timeOut, callbackContext, activity, mode);
                                        }
                                    });
                        } else {
                            startUpdatingLocation(timeOut, callbackContext, activity, mode);
                        }
                    } else {
                        // If the permission is refused, the callback still gets an OK
                        // keep-callback result carrying the error info.
                        JSONObject json = new JSONObject();
                        KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                        int AMapLocationStatus = KeepAliveState.INSTANCE.getStatus();
                        KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);
                        MLog.i("定位权限未开启");
                    }
                }catch (Exception e){
                    // An exception here is the only case that replies with an ERROR status, still
                    // keeping the callback.
                    JSONObject json = new JSONObject();
                    KeepAliveState.INSTANCE.putKeepAliveInfo(json);
                    int AMapLocationStatus = KeepAliveState.INSTANCE.getStatus();
                    KeepAliveState.INSTANCE.fillErrorInfo(AMapLocationStatus, json);
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, json);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                    MLog.e(e.getMessage());
                }

            }));
            return true;
        } else if ("stopUpdatingLocation".equals(action)) {
            // Always replies success, whether or not updates were running.
            stopUpdateLocation();
            callbackContext.success();
            return true;
        } else if ("getPois".equals(action)) {
            // getPois reads search key, page number, page size, latitude, longitude and city code
            // from args[0..5].
            try {
                String searchKey = args.optString(0);
                int pageNum = args.optInt(1);
                int pageSize = args.optInt(2);
                double latitude = args.optDouble(3);
                double longitude = args.optDouble(4);
                String citycode = args.optString(5);
                // The try covers only reading args and subscribing; the search itself runs later
                // in getPoisWithPermission once the permission result arrives.
                requestPermissions(permissions).subscribe(accepted -> getPoisWithPermission(searchKey, pageNum, pageSize, latitude, longitude, citycode, callbackContext, accepted));
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     *  停止持续定位
     */
    private void stopUpdateLocation() {
      // The flag makes a second stop (the stop action followed by onDestroy) do nothing. It is set
      // before the stop calls, so if they throw, later stops are skipped too. Huawei updates are
      // stopped under the activity hashCode, the same key used when they were started.
      try {
          if(!hasStopUpdatingLocation){
              MLog.i("执行stopUpdatingLocation");
              hasStopUpdatingLocation =true;
              if (HWLocationBean.INSTANCE.isNeedHmLocation()) {
                  HWLocationBean.INSTANCE.stopUpdatingLocation(cordova.getActivity(), cordova.getActivity().hashCode());
              }
              WebAidlManger.getInterface().getIMap().stopUpdatingLocation();
          }
      }catch (Exception e){
          MLog.e(e);
      }
    }

    /**
     * Null-safe, because some asynchronous paths can be reached with no callback to report to.
     */
    public void handleFetchLocationFailed(CallbackContext callbackContext) {
        if (null != callbackContext) {
            callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
        }
    }

    /**
     * Every caller in this class reaches this only after execute has confirmed both location
     * permissions, which is why the lint warning is suppressed. Mode mapping: 1 stays 1, 2 stays
     * 2, and anything else (such as 0 or 5) becomes 3.
     */
    @SuppressLint("MissingPermission")
    final void startUpdatingLocation(long timeOut, CallbackContext callbackContext, Activity activity,int mode) {
        int googleMode = 2;
        if (mode == 1) {
            googleMode = 1;
        } else if (mode == 2) {
            googleMode = 2;
        } else {
            googleMode = 3;
        }
        // Each call passes a fresh listener to requestLocationUpdates; the Huawei callbacks in
        // handleLocationSettings can call this method more than once for one request.
        LocationManager.Companion.getInstance().requestLocationUpdates(new LocationRequest.Options.Builder().setMode(googleMode).setInterval(timeOut).build(), new LocationChangeListener() {
            @Override
            public void onLocationChanged(@NonNull ILocation<?> iLocation) {
                try {
                    final AtomicReference<String> addressCheckCode = new AtomicReference<>("");
                    JSONObject map = new JSONObject();
                    // errorCode 0 is the only success case. The result is sent as a JSON string
                    // rather than a JSONObject, with the callback kept, and the same string is
                    // posted as an UpdatingMapLocationEvent.
                    if (iLocation.getErrorCode() == 0) {
                        map.put("errorCode", iLocation.getErrorCode());
                        map.put("longitude", iLocation.getLongitude());
                        map.put("latitude", iLocation.getLatitude());
                        map.put("address", iLocation.getAddress());
                        map.put("province", iLocation.getProvince());
                        map.put("city", iLocation.getCity());
                        map.put("citycode", iLocation.getCityCode());
                        map.put("district", iLocation.getDistrict());
                        map.put("street", iLocation.getStreet());
                        map.put("time", iLocation.getTime());
                        KeepAliveState.INSTANCE.putKeepAliveInfo(map);
                        KeepAliveState.INSTANCE.fillErrorInfo(iLocation.getErrorCode(), map);
                        LocationExtras.INSTANCE.putAmapExtras(map, iLocation);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, map.toString());
                        pluginResult.setKeepCallback(true); // Keep callback
                        //未发生错误
                        callbackContext.sendPluginResult(pluginResult);
                        EventBus.getDefault().post(new UpdatingMapLocationEvent(map.toString()));
                        if (TextUtils.equals(addressCheckCode.get(), iLocation.getAddress())) {
                            MLog.i("startUpdatingLocation onSuccess:" + iLocation.getLongitude() + "," + iLocation.getLatitude());
                        } else {
                            MLog.i("startUpdatingLocation onSuccess :" + map);
                            try {
                                MLog.i("getLocationDetail= " + iLocation.getLocationDetail() + ";getDeviceId=" + AMapLocationClient.getDeviceId(cordova.getActivity()) + ";getLocationType=" + iLocation.getLocationType());
                            } catch (Exception ex) {
                                MLog.e(ex.getMessage());
                            }
                            addressCheckCode.set(iLocation.getAddress());
                        }
                    } else {
                        // Error results carry the location type, error info, device id and
                        // location detail instead of coordinates.
                        if (iLocation.getErrorCode() == 4) {
                            MLog.i("AMapLocation onError errorCode:" + iLocation.getErrorCode() + "getLocationDetail= " + iLocation.getLocationDetail() + "errorInfo= " + iLocation.getErrorInfo() + ";getDeviceId=" + AMapLocationClient.getDeviceId(activity) + ";getLocationType=" + iLocation.getLocationType());
                            map.put("getLocationType", iLocation.getLocationType());
                            map.put("errorInfo", iLocation.getErrorInfo());
                            map.put("errorCode", iLocation.getErrorCode());
                            map.put("getDeviceId", AMapLocationClient.getDeviceId(activity));
                            map.put("getLocationDetail", iLocation.getLocationDetail());
                        } else {
                            MLog.i("AMapLocation onError errorCode:" + iLocation.getErrorCode() + "getLocationDetail= " + iLocation.getLocationDetail() + "errorInfo= " + iLocation.getErrorInfo() + ";getDeviceId=" + AMapLocationClient.getDeviceId(activity) + ";getLocationType=" + iLocation.getLocationType());
                            map.put("getLocationType", iLocation.getLocationType());
                            map.put("errorInfo", iLocation.getErrorInfo());
                            map.put("errorCode", iLocation.getErrorCode());
                            map.put("getDeviceId", AMapLocationClient.getDeviceId(activity));
                            map.put("getLocationDetail", iLocation.getLocationDetail());
                        }
                        // Both error branches end the same way: an ERROR keep-callback result, an
                        // event-bus post and an analytics record, so a failure does not end the
                        // update stream.
                        KeepAliveState.INSTANCE.putKeepAliveInfo(map);
                        KeepAliveState.INSTANCE.fillErrorInfo(iLocation.getErrorCode(), map);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, map.toString());
                        pluginResult.setKeepCallback(true); // Keep callback
                        callbackContext.sendPluginResult(pluginResult);
                        EventBus.getDefault().post(new UpdatingMapLocationEvent(map.toString()));
                        RangersAppLogUtil.locationInfo(map);
                    }

                } catch (JSONException e) {
                    // If building the JSON fails, a fixed message is sent with the callback kept,
                    // so later updates can still arrive.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "获取定位失败");
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                    MLog.e(e.getMessage());
                }
            }
        });
    }

    /**
     * mCallbackContext receives only the timeout error and callbackContext receives the results;
     * execute passes the same object for both. amapMode is used for fallbacks after Huawei fails,
     * and googleMode when the settings report location as unusable.
     */
    public void handleLocationSettings(CallbackContext mCallbackContext, long timeOut, CallbackContext callbackContext, Activity activity, int amapMode, int googleMode, LocationSettingsResponse locationSettingsResponse) {
        LocationSettingsStates locationSettingsStates = locationSettingsResponse.getLocationSettingsStates();
        if (locationSettingsStates.isLocationUsable()) {
            // The countdown starts before the request, so a Huawei request that never calls back
            // still produces an error after 30 000 ms.
            traceHwLocationTimeOut(mCallbackContext);
            // Registered under the activity hashCode, the same key that stopUpdateLocation passes
            // when stopping.
            HWLocationBean.INSTANCE.startUpdatingLocation(cordova.getActivity(), timeOut, 100, new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    MLog.i("onLocationAvailability=" + new Gson().toJson(locationAvailability));
                    // An unavailable signal switches to the LocationManager path; this callback
                    // does not touch the countdown.
                    if (!locationAvailability.isLocationAvailable()) {
                        startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                    }
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    JSONObject map = new JSONObject();
                    try {
                        // Every result, even a null one, cancels the countdown, so the timeout
                        // error fires only when no result or failure arrives within 30 seconds.
                        HWLocationBean.INSTANCE.cancelTimeoutCountDown();
                        // For a null result, the map is only logged and updates move to the
                        // LocationManager path.
                        if (null == locationResult) {
                            map.put("huawei errorInfo", "OnError location is null");
                            startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                            MLog.e(map.toString());
                        } else {
                            HWLocation location = locationResult.getLastHWLocation();
                            if (null != location) {
                                // Same fields as the Huawei one-shot result except time, which is
                                // not included here.
                                LonLat lonLat = LocationUtils.convertCoord(location.getLatitude(), location.getLongitude(), 1);
                                map.put("latitude", lonLat.getLatitude());
                                map.put("longitude", lonLat.getLongitude());
                                map.put("address", location.getState() + location.getCity() + location.getCounty() + location.getStreet());
                                map.put("country", location.getCountryName());
                                map.put("province", location.getState());
                                map.put("city", location.getCity());
                                map.put("citycode", location.getPostalCode());
                                map.put("district", location.getCounty());
                                map.put("street", location.getStreet());
                                map.put("sourceSdk", "huaweimap");
                                KeepAliveState.INSTANCE.putKeepAliveInfo(map);
                                KeepAliveState.INSTANCE.fillErrorInfo(0, map);
                                //华为多源信息
                                LocationExtras.INSTANCE.putHuaweiExtras(map, location);
                                // Same delivery as the LocationManager path: a JSON string with
                                // the callback kept, plus an event-bus post.
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, map.toString());
                                pluginResult.setKeepCallback(true); // Keep callback
                                //未发生错误
                                callbackContext.sendPluginResult(pluginResult);
                                EventBus.getDefault().post(new UpdatingMapLocationEvent(map.toString()));
                            } else {
                                startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                            }
                        }
                    } catch (JSONException exception) {
                        startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                        MLog.e(exception.getMessage());
                    }
                }
            }, new HWLocationBean.OnLocationListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failure also cancels the countdown, and every failure kind falls back to
                    // the LocationManager path with amapMode.
                    HWLocationBean.INSTANCE.cancelTimeoutCountDown();
                    if (e instanceof ApiException) {
                        ApiException exception = (ApiException) e;
                        JSONObject map = new JSONObject();
                        try {
                            map.put("errorInfo", "HWLocation onError errorCode:" + exception.getStatusCode() + "   errorInfo: " +
                                    exception.getStatusMessage());
                            startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                        } catch (JSONException ex) {
                            startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                            MLog.e(ex.getMessage());
                        }
                    } else {
                        startUpdatingLocation(timeOut, callbackContext, activity, amapMode);
                    }
                    MLog.e(e.getMessage());
                }

                @Override
                public void onSuccess() {
                    MLog.i("onSuccess");
                }
            }, cordova.getActivity().hashCode());
        } else {
            // When Huawei location is unusable, the countdown is never started and updates go
            // straight to the LocationManager path.
            startUpdatingLocation(timeOut, callbackContext, activity, googleMode);
            MLog.i("华为定位服务不可用---isLocationUsable为false");
        }
        MLog.i("LocationSettingsStates=" + new Gson().toJson(locationSettingsStates));
    }

    /**
     * Arms a one-shot timer of 30 * 1000 = 30 000 ms that sends errorCode 21 with a retry message.
     * The callback is kept, so results that arrive later are still delivered, and the Huawei
     * request itself is not stopped here.
     */
    private void traceHwLocationTimeOut(CallbackContext context) {
        HWLocationBean.INSTANCE.startTimeoutCountDown(30 * 1000L,()->{
            JSONObject json = new JSONObject();
            try{
                json.put("errorCode",21);
                json.put("errorInfo","获取定位失败,请尝试重启APP再次进入");
            }catch (JSONException exception) {
                MLog.e(exception);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, json.toString());
            pluginResult.setKeepCallback(true); // Keep callback
            context.sendPluginResult(pluginResult);
        });
    }

    /**
     * A search result is sent only when permission is accepted. If it is refused, an error is
     * sent.
     */
    public void getPoisWithPermission(String name, int page, int rows, double lat, double lon, String citycode, CallbackContext callbackContext, Boolean accepted) throws Exception {
        // accepted is unboxed here, so a null value would throw NullPointerException.
        if (accepted) {// 同意权限
            // The remote search result string is passed to success unchanged, so JavaScript
            // receives it as a string.
            WebAidlManger.getInterface().getIMap().poiSearch(name, page, rows, lat, lon, citycode, new IPoiCallback.Stub() {
                @Override
                public void onResult(String s) throws RemoteException {
                    callbackContext.success(s);
                }
            });
        } else {
            // A refused permission is reported with the same message used by the location actions.
            callbackContext.error("定位权限未开启");
        }
    }

    /**
     * The int mode sent with the remote request is args[1] when present (0 if not a number) or 3.
     * Coordinate output is chosen separately from args[0], read as a string inside the callback.
     */
    public void location(JSONArray args, CallbackContext callbackContext) throws RemoteException {
        int mode = 3;
        if (args.length() >= 2) {
            mode = args.optInt(1);
        }
        WebAidlManger.getInterface().getIMap().location(new IMapOnceCallback.Stub() {
            @Override
            public void onResult(ILocation location, double lon, double lat,String address, String country, String province, String city, String cityCode, String district, String street, int errorCode,String locationDetail) throws RemoteException {
                try {
                    JSONObject map = new JSONObject();
                    // This string shadows the int mode. For example, args ["1", 2] requests mode 2
                    // and converts the output with gcj02_To_Gps84; "0", a missing value or any
                    // other value returns lon and lat unchanged.
                    String mode = args.optString(0, "0");
                    switch (mode) {
                        case "1":
                            // The converters take (lat, lon) and are read back as [0] latitude and
                            // [1] longitude.
                            double[] doubles = GPSUtils.gcj02_To_Gps84(lat, lon);
                            map.put("latitude", doubles[0]);
                            map.put("longitude", doubles[1]);
                            break;
                        case "2":
                            double[] doubles1 = GPSUtils.gcj02_To_Bd09(lat, lon);
                            map.put("latitude", doubles1[0]);
                            map.put("longitude", doubles1[1]);
                            break;
                        case "0":
                        default:
                            map.put("longitude", lon);
                            map.put("latitude", lat);
                            break;
                    }
                    map.put("errorCode", errorCode);
                    map.put("address", address);
                    map.put("country", country);
                    map.put("province", province);
                    map.put("city", city);
                    map.put("citycode", cityCode);
                    map.put("district", district);
                    map.put("street", street);
                    // time is the device clock when the callback runs, not the time of the fix.
                    map.put("time", System.currentTimeMillis());
                    map.put("locationDetail", locationDetail);
                    KeepAliveState.INSTANCE.putKeepAliveInfo(map);
                    KeepAliveState.INSTANCE.fillErrorInfo(errorCode, map);
                    LocationExtras.INSTANCE.putAmapExtras(map, location);
                    // A non-zero errorCode sends the full map as an error and records it for
                    // analytics.
                    if (errorCode == 0) {
                        if (null != callbackContext) {
                            callbackContext.success(map);
                        }
                    } else {
                        if (null != callbackContext) {
                            callbackContext.error(map);
                        }
                        RangersAppLogUtil.locationInfo(map);
                    }
                } catch (JSONException exception) {
                    // A JSON failure collapses into the generic location-failed error.
                    MLog.e(exception.getMessage());
                    handleFetchLocationFailed(callbackContext);
                }

            }

            @Override
            public void onFail(int errorCode, String locationDetail,String locationInfo,String deviceId) throws RemoteException {
                JSONObject map = new JSONObject();
                try {
                    map.put("errorCode", errorCode);
                    map.put("locationDetail", locationDetail);
                    map.put("locationInfo", locationInfo);
                    map.put("deviceId",deviceId);
                    if(null != callbackContext){
                        callbackContext.error(map);
                    }
                    RangersAppLogUtil.locationInfo(map);
                    MLog.i("locationInfo:"+map);
                } catch (JSONException exception) {
                    handleFetchLocationFailed(callbackContext);
                    MLog.e(exception.getMessage());
                }
            }
        }, mode);
    }
    /**
     * Stops updates only if they are still marked as running, and cancels any pending Huawei
     * countdown so its error cannot be sent after the plugin is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdateLocation();
        HWLocationBean.INSTANCE.cancelTimeoutCountDown();
    }
}
