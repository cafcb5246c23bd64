package com.branoro.map.sdk.event;

import android.app.Application;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An event the web container's process and the app's main process pass to each other over the AIDL
 * binder; eventProcess names the process that posted it (written first in the parcel).
 */
public abstract class AidlBroadcastEvent implements Parcelable {
    public String eventProcess;

    public AidlBroadcastEvent() {
        this.eventProcess = currentProcess();
    }

    protected AidlBroadcastEvent(Parcel in) {
        this.eventProcess = in.readString();
    }

    /** Whether the event was posted in this process (then it is not sent over again). */
    public boolean fromSameProcess() {
        return TextUtils.equals(eventProcess, currentProcess());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(eventProcess);
    }

    private static String currentProcess() {
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }
}
