// Stand-in for the HMS location kit (com.huawei.hms.location), which no registry serves. Without
// HMS Core on the device (always, off Huawei phones) location requests fail, as the kit's do. With
// it, updates are the device's GPS fixes (android.location, Robolectric's shadow under test),
// handed to the callback on the given looper as HWLocations.
package com.huawei.hms.location;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> LISTENERS = new ConcurrentHashMap<>();
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private Task<Void> unavailable() {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return Task.succeeded(null);
        }
        return Task.failed(new IllegalStateException("HMS Core is not installed"));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Task<Void> task = unavailable();
        if (task.isSuccessful()) {
            removeLocationUpdates(callback);
            LocationListener listener = location -> callback.onLocationResult(
                    new LocationResult(Collections.singletonList(toHwLocation(location))));
            LISTENERS.put(callback, listener);
            try {
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
            } catch (SecurityException e) {
                LISTENERS.remove(callback);
                return Task.failed(e);
            }
        }
        return task;
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = callback == null ? null : LISTENERS.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Task.succeeded(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static HWLocation toHwLocation(Location location) {
        HWLocation hw = new HWLocation();
        hw.setLatitude(location.getLatitude());
        hw.setLongitude(location.getLongitude());
        hw.setTime(location.getTime());
        hw.setProvider(location.getProvider());
        return hw;
    }

    public Task<Void> enableBackgroundLocation(int notificationId, Notification notification) {
        return unavailable();
    }

    public Task<Void> disableBackgroundLocation() {
        return Task.succeeded(null);
    }
}
