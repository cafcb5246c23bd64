/*
 * Adds an unread count to the tab-unread event and carries it through a Parcel along with the
 * parent's type and from values.
 */
package com.drarezo.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.events.UpdateTabUnreadEvent;

/**
 * 未读数量更新事件。
 */
public class UpdateTabUnreadEventEx extends UpdateTabUnreadEvent {
    public int unReadCount;
    
    public UpdateTabUnreadEventEx(int type, String from, int unReadCount) {
        super(type, from);
        this.unReadCount = unReadCount;
    }
    
    /**
     * The parent's fields are written first and the count last. The Parcel constructor reads in
     * the same order, so adding a field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.unReadCount);
    }
    
    /**
     * Mirrors writeToParcel: parent fields first, then the count.
     */
    public UpdateTabUnreadEventEx(Parcel in) {
        super(in);
        this.unReadCount = in.readInt();
    }
    
    /**
     * The Creator rebuilds each instance through the Parcel constructor, and newArray returns an
     * array of nulls.
     */
    public static final Parcelable.Creator<UpdateTabUnreadEventEx> CREATOR = new Parcelable.Creator<UpdateTabUnreadEventEx>() {
        @Override
        public UpdateTabUnreadEventEx createFromParcel(Parcel source) {
            return new UpdateTabUnreadEventEx(source);
        }
        
        @Override
        public UpdateTabUnreadEventEx[] newArray(int size) {
            return new UpdateTabUnreadEventEx[size];
        }
    };
}
