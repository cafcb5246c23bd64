/*
 * Holds three single-sign-on values returned by the IDM endpoint and lets Android pass them
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR is what the platform calls to rebuild instances.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IdmInfo implements Parcelable {

    public int siamSupport;
    public String siamSsoBridge;
    public String siamtgt;

    public IdmInfo() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // getter & setter 切勿轻易修改或删除
    ///////////////////////////////////////////////////////////////////////////

    public String getSiamSsoBridge() {
        return siamSsoBridge;
    }

    public int getSiamSupport() {
        return siamSupport;
    }

    public String getSiamtgt() {
        return siamtgt;
    }

    public void setSiamSsoBridge(String siamSsoBridge) {
        this.siamSsoBridge = siamSsoBridge;
    }

    public void setSiamSupport(int siamSupport) {
        this.siamSupport = siamSupport;
    }

    public void setSiamtgt(String siamtgt) {
        this.siamtgt = siamtgt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, string, string must match the reads in IdmInfo(Parcel); reordering
        // one side without the other assigns values to the wrong fields.
        dest.writeInt(this.siamSupport);
        dest.writeString(this.siamSsoBridge);
        dest.writeString(this.siamtgt);
    }

    public IdmInfo(Parcel in) {
        this.siamSupport = in.readInt();
        this.siamSsoBridge = in.readString();
        this.siamtgt = in.readString();
    }

    /**
     * Used by Parcel readers to rebuild an IdmInfo through the Parcel constructor.
     */
    public static final Creator<IdmInfo> CREATOR = new Creator<IdmInfo>() {
        @Override
        public IdmInfo createFromParcel(Parcel source) {
            return new IdmInfo(source);
        }

        @Override
        public IdmInfo[] newArray(int size) {
            return new IdmInfo[size];
        }
    };
}
