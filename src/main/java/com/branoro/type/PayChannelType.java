package com.branoro.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The channel a wallet payment goes through (LM: lucky money). Passed to the wallet service over
 * IWallet as an in-out Parcelable, so the service's answer is read back into it (readFromParcel).
 */
public class PayChannelType implements Parcelable {

    public static final PayChannelType LM = new PayChannelType("LM");

    private String channel;

    public PayChannelType(String channel) {
        this.channel = channel;
    }

    protected PayChannelType(Parcel in) {
        readFromParcel(in);
    }

    public String getChannel() {
        return channel;
    }

    public void readFromParcel(Parcel in) {
        channel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayChannelType> CREATOR = new Creator<PayChannelType>() {
        @Override
        public PayChannelType createFromParcel(Parcel in) {
            return new PayChannelType(in);
        }

        @Override
        public PayChannelType[] newArray(int size) {
            return new PayChannelType[size];
        }
    };
}
