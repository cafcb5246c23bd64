package com.branoro.map.sdk.event;

import android.app.Application;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * An EventBus event that also crosses to the web container's process through WebService's
 * callbacks. It carries the name of the process that raised it, so it is not delivered back there.
 */
public abstract class AidlBroadcastEvent implements Parcelable {

    public String eventProcess;

    public AidlBroadcastEvent() {
        eventProcess = currentProcessName();
    }

    public AidlBroadcastEvent(Parcel in) {
        eventProcess = in.readString();
    }

    public String getEventProcess() {
        return eventProcess;
    }

    /** True when the event was raised in the process it is now in. */
    public boolean fromSameProcess() {
        return TextUtils.equals(eventProcess, currentProcessName());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventProcess);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
