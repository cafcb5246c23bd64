/*
 * Holds the SN and sub-type of one component of a combined device, as kept in
 * MSDevice.extraDevices, and can travel in a Parcel or through Java serialization. writeToParcel
 * writes sn then subType, and the Parcel constructor reads them back in that same order, so the
 * two must be changed together or the fields will swap.
 */
package com.branoro.iot.msmart.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 组合设备信息
 *
 */
public class MSCombinationInfo implements Parcelable, Serializable {
    public static final Creator<MSCombinationInfo> CREATOR = new MSCombinationInfoCreator();
    /**
     * 组合部件SN号
     */
    public String sn;
    /**
     * 组合部件设备类型
     */
    public String subType;

    public MSCombinationInfo(Parcel in) {
        sn = in.readString();
        subType = in.readString();
    }

    public MSCombinationInfo(){}

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    @Override
    public String toString() {
        return "MSCombinationInfo{" +
                "sn='" + sn + '\'' +
                ", subType='" + subType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(subType);
    }
}
