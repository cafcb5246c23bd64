/*
 * Parcelable creator for MSCombinationInfo: createFromParcel builds an instance through its Parcel
 * constructor, and newArray allocates an array of the requested size for parcel reading.
 */
package com.branoro.iot.msmart.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class MSCombinationInfoCreator implements Parcelable.Creator{
    public static MSCombinationInfo createCombinationInfo(Parcel c) {
        return new MSCombinationInfo(c);
    }
    public static MSCombinationInfo[] createCombinationInfoArray(int size){
        return new MSCombinationInfo[size];
    }

    @Override
    public final Object createFromParcel(Parcel c) {
        return createCombinationInfo(c);
    }

    @Override
    public final Object[] newArray(int size) {
        return createCombinationInfoArray(size);
    }
}
