package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks the main screen to refresh the unread badge of tab index from the task counter of identifier.
 */
public class UpdateTabUnreadEvent implements Parcelable {
    public final int index;
    public final String identifier;

    public UpdateTabUnreadEvent(int index, String identifier) {
        this.index = index;
        this.identifier = identifier;
    }

    protected UpdateTabUnreadEvent(Parcel in) {
        this.index = in.readInt();
        this.identifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
