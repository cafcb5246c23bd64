// Stand-in for the HMS location kit (com.huawei.hms.location), which no registry serves. Without
// HMS Core on the device (always, off Huawei phones) location requests fail, as the kit's do.
package com.huawei.hms.location;

import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;

public class FusedLocationProviderClient {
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
        return unavailable();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Task.succeeded(null);
    }

    public Task<Void> enableBackgroundLocation(int notificationId, Notification notification) {
        return unavailable();
    }

    public Task<Void> disableBackgroundLocation() {
        return Task.succeeded(null);
    }
}
