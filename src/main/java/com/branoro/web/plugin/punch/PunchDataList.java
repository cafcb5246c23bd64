/*
 * Holds a list of punch records that can cross an Android Parcel and prints itself as JSON text
 * through Gson. writeToParcel writes the elements in order with writeList, and the Parcel
 * constructor reads them back in that same order.
 */
package com.branoro.web.plugin.punch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PunchDataList extends ArrayList<PunchData> implements Parcelable {
    public static final long serialVersionUID = 3729260466469530897L;

    public PunchDataList() {
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PunchDataList> CREATOR = new Parcelable.Creator<PunchDataList>() {

        public PunchDataList createFromParcel(Parcel source) {
            return new PunchDataList(source);
        }

        public PunchDataList[] newArray(int size) {
            return new PunchDataList[size];
        }

    };

    public PunchDataList(Parcel source) {
        // Fills this still-empty list in place; the class loader lets the Parcel rebuild the
        // element classes that writeList recorded.
        source.readList(this, PunchDataList.class.getClassLoader());
    }
}
