/*
 * A parcelable broadcast event carrying a result string and a token. writeToParcel writes
 * eventProcess, result and token itself. Both the Parcel constructor and readFromParcel read those
 * three strings back in that order. Any field added later must go in the same position in all
 * three methods.
 */
package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

public class FaceIdResultEvent extends AidlBroadcastEvent implements Parcelable {

    public String result;
    public String token;

    public FaceIdResultEvent() {
    }

    public String getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public void readFromParcel(Parcel parcel) {
        this.eventProcess = parcel.readString();
        this.result = parcel.readString();
        this.token = parcel.readString();
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the inherited eventProcess here instead of calling super.writeToParcel, so the
        // parcel holds exactly three strings.
        parcel.writeString(eventProcess);
        parcel.writeString(result);
        parcel.writeString(token);
    }

    /**
     * Calls no base Parcel constructor; the implicit no-arg super() runs, and eventProcess is
     * filled from the first string.
     */
    public FaceIdResultEvent(Parcel in) {
        this.eventProcess = in.readString();
        this.result = in.readString();
        this.token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceIdResultEvent> CREATOR = new Creator<FaceIdResultEvent>() {
        @Override public FaceIdResultEvent createFromParcel(Parcel parcel) {
            return new FaceIdResultEvent(parcel);
        }

        @Override public FaceIdResultEvent[] newArray(int i) {
            return new FaceIdResultEvent[i];
        }
    };
}
