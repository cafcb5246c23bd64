package com.branoro.web.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.branoro.rest.GoogleMapClient;
import com.branoro.rest.result.GaoDeMapResult;
import com.branoro.rest.result.GoogleMapResult;
import com.google.gson.Gson;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A location fix goes through the geocoder reply to the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapBeanTest {

    @Test
    public void fixReachesTheCallbackAsLatitudeThenLongitude() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMapBean bean = new GoogleMapBean(app);
        bean.googleClient = new GoogleMapClient() {
            @Override
            public Observable<GoogleMapResult> getLocation(String language, String latlng) {
                return Observable.just(new Gson().fromJson("{\"results\":[{\"formatted_address\":\"Nanshan, Shenzhen\"}]}", GoogleMapResult.class));
            }

            @Override
            public Observable<GaoDeMapResult> getLocation(String location) {
                return Observable.empty();
            }
        };
        final double[] got = new double[2];
        bean.requestLocation(new GoogleMapBean.LocationOnceCallBack() {
            @Override
            public void onResult(double latitude, double longitude, String neighbor, String lng, String base, String mac, String state, String lat) {
                got[0] = latitude;
                got[1] = longitude;
            }

            @Override
            public void onFail() {
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int i = 0; i < 100 && got[0] == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertArrayEquals(new double[]{22.5, 113.9}, got, 0);
    }
}
