/*
 * Turns coordinates into a street address through the Google Maps geocoding service, either
 * blocking for a given point or after a device location fix. The constructor builds Retrofit
 * clients over OkHttp, and getInstance keeps one shared object made from the first context passed
 * in. requestLocation stores the caller's callback and registers one listener on several
 * providers. The first fix that arrives while a callback is set removes that listener and reports
 * the coordinates and address asynchronously. reverseGeocode and the listener pick the response
 * language in the same way.
 */
package com.branoro.web.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.commonui.CommonApplication;
import com.drarezo.util.LocaleHelper;
import com.branoro.rest.GoogleMapClient;
import com.branoro.rest.result.GoogleMapResult;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoogleMapBean {

    public static GoogleMapBean instance;
    public LocationListener locationListener;
    /**
     * The listener reads this field when a fix or provider change arrives, so a later
     * requestLocation call also redirects listeners that are still registered.
     */
    public LocationOnceCallBack callback;
    public LocationManager locationManager;
    public String bestProvider;
    public Context context;
    public GoogleMapClient googleClient;

    public GoogleMapClient amapClient;

    public GoogleMapBean(Context application) {
        this.context = application;
        // RxJava2CallAdapterFactory.create() makes each returned Observable run its HTTP call on
        // whichever thread subscribes, and Gson turns the body into GoogleMapResult.
        googleClient = new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("https://maps.googleapis.com/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GoogleMapClient.class);

        amapClient = new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("http://restapi.amap.com/v3/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GoogleMapClient.class);
    }

    /**
     * Each call builds a new client with a 30 second read timeout, Stetho network inspection, and
     * a network interceptor that adds a JSON Content-Type header to every outgoing request.
     */
    private OkHttpClient createHttpClient() {
        return OkHttpClientFactory.newBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("Content-Type", "application/json")
                                .build();
                        return chain.proceed(request);
                    }
                }).build();
    }

    /**
     * Later calls return the first instance and ignore their context, which stays held in a static
     * field for as long as the process lives.
     */
    public static GoogleMapBean getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMapBean(context);
        }
        return instance;
    }


    /**
     * 向google地图发送反解析请求
     *
     * @param x 纬度
     * @param y 经度
     * @return 第一个结果的格式化地址，无结果时为 null
     */
    @Nullable
    public String reverseGeocode(double x, double y) throws ExecutionException, InterruptedException {
        // A language equal to the code of Locale.SIMPLIFIED_CHINESE is sent as zh-CN, Japan's code
        // as ja, and the literal strings vi_VN and id_ID as vi and id. Anything else, null
        // included, falls back to en, so fr is sent as en.
        String language = LocaleHelper.getLanguage(CommonApplication.getAppContext());
        String lang = "en";
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            lang = "zh-CN";
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            lang = "ja";
        } else if (TextUtils.equals("vi_VN", language)) {
            lang = "vi";
        }else if (TextUtils.equals("id_ID", language)) {
            lang = "id";
        }
        // The point is sent as one latitude,longitude string, so 31.2 and 121.5 become 31.2,121.5.
        Observable<GoogleMapResult> observable = googleClient.getLocation(lang, x + "," + y);
        // toFuture().get() subscribes on this thread and waits, so the request runs and blocks
        // here, and Android refuses network I/O on the main thread. A failed request surfaces as
        // ExecutionException.
        GoogleMapResult googleMapResult = observable.toFuture().get();
        String formatted_address = null;
        if (googleMapResult != null && googleMapResult.getResults() != null && googleMapResult.getResults().size() > 0) {
            formatted_address = googleMapResult.getResults().get(0).getFormatted_address();
        }

        return formatted_address;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(final LocationOnceCallBack callback) {
        this.callback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with enabledOnly true considers only enabled providers and returns null
        // when none fits.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        bestProvider = locationManager.getBestProvider(criteria, true);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // With no callback set, a fix is ignored and updates stay registered, because the
                // removeUpdates below sits inside this check.
                if (GoogleMapBean.this.callback != null) {
                    final double x = location.getLatitude();
                    final double y = location.getLongitude();
                    try {
                        String language = LocaleHelper.getLanguage(CommonApplication.getAppContext());
                        String lang = "en";
                        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
                            lang = "zh-CN";
                        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
                            lang = "ja";
                        } else if (TextUtils.equals("vi_VN", language)) {
                            lang = "vi";
                        }else if (TextUtils.equals("id_ID", language)) {
                            lang = "id";
                        }
                        // The lookup runs on the io scheduler and its result or error arrives on
                        // the main thread; the Disposable is not kept, so nothing here cancels a
                        // request already sent.
                        googleClient.getLocation(lang, x + "," + y)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<GoogleMapResult>() {
                                    @Override
                                    public void accept(GoogleMapResult googleMapResult) throws Exception {
                                        String formatted_address = "";
                                        if (googleMapResult != null && googleMapResult.getResults() != null && googleMapResult.getResults().size() > 0) {
                                            formatted_address = googleMapResult.getResults().get(0).getFormatted_address();
                                            // The callback receives latitude, then longitude,
                                            // with the address as neighbor and every other field
                                            // empty. The same order is used on no results and on error.
                                            GoogleMapBean.this.callback.onResult(x, y, formatted_address, "", "", "", "", "");
                                        } else {
                                            GoogleMapBean.this.callback.onResult(x, y, "", "", "", "", "", "");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        GoogleMapBean.this.callback.onResult(x, y, "", "", "", "", "", "");
                                    }
                                });
                    } catch (Exception e) {
                        // Only failures while building or subscribing land here; a failed request
                        // goes to the error consumer instead.
                        e.printStackTrace();
                    } finally {
                        // Here this is the listener, so removeUpdates drops it from all three
                        // provider registrations while the address lookup keeps running.
                        locationManager.removeUpdates(this);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                // Any one registered provider being disabled reports failure, yet the listener
                // stays registered, so another provider's fix can still call onResult after
                // onFail.
                if (GoogleMapBean.this.callback != null) {
                    GoogleMapBean.this.callback.onFail();
                }
            }
        };
        // The same listener is registered on the best, network and GPS providers, at 5000 ms and 0
        // m. If bestProvider is null, only the fixed providers are registered.
        if (bestProvider != null) {
            locationManager.requestLocationUpdates(bestProvider, 5 * 1000, 0, locationListener);
        }
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 1000, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000, 0, locationListener);
    }

    /**
     * Unlike reverseGeocode, which returns null, no results and request errors both reach onResult
     * as an empty address.
     */
    public interface LocationOnceCallBack {
        void onResult(double latitude, double longitude, String neighbor, String lng, String base, String mac, String state, String lat);

        void onFail();
    }
}
