package com.branoro.web.plugin.punch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clock-in saved on the device: who, where and when, and on which phone model.
 */
public class PunchData implements Parcelable {
    private String uid;
    private double latitude;
    private double longitude;
    private String punchTime;
    private String model;

    public PunchData() {
    }

    protected PunchData(Parcel in) {
        uid = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        punchTime = in.readString();
        model = in.readString();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPunchTime(String punchTime) {
        this.punchTime = punchTime;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(punchTime);
        dest.writeString(model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PunchData> CREATOR = new Creator<PunchData>() {
        @Override
        public PunchData createFromParcel(Parcel in) {
            return new PunchData(in);
        }

        @Override
        public PunchData[] newArray(int size) {
            return new PunchData[size];
        }
    };
}
