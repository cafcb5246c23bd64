/*
 * A parcelable broadcast event that adds one string, extraParam, after what the AidlBroadcastEvent
 * base writes. writeToParcel lets the base write first and then appends extraParam. The Parcel
 * constructor reads in that same order, and CREATOR uses that constructor to rebuild the event
 * from a parcel.
 */
package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

public class AidlAppBackGroundEvent extends AidlBroadcastEvent implements Parcelable {

    public String extraParam;


    public AidlAppBackGroundEvent() {
    }


    public String getExtraParam() {
        return extraParam;
    }


    /**
     * Reads eventProcess and then extraParam, so it matches the layout writeToParcel produces only
     * while the base part is that single string.
     */
    public void readFromParcel(Parcel parcel) {
        this.eventProcess = parcel.readString();
        this.extraParam = parcel.readString();
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base must write first, because both read paths expect extraParam after the base
        // fields.
        super.writeToParcel(parcel, i);
        parcel.writeString(extraParam);
    }

    public AidlAppBackGroundEvent(Parcel in) {
        // The base constructor consumes its fields first, leaving the parcel positioned at
        // extraParam.
        super(in);
        this.extraParam = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AidlAppBackGroundEvent> CREATOR = new Creator<AidlAppBackGroundEvent>() {
        @Override public AidlAppBackGroundEvent createFromParcel(Parcel parcel) {
            return new AidlAppBackGroundEvent(parcel);
        }

        @Override public AidlAppBackGroundEvent[] newArray(int i) {
            return new AidlAppBackGroundEvent[i];
        }
    };
}
