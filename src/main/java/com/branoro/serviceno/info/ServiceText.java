package com.branoro.serviceno.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A text of a service number in one language: value is the locale (zh_CN, en_US...). */
public class ServiceText implements Parcelable, Serializable {

    private String value;
    private String text;

    public ServiceText() {
    }

    protected ServiceText(Parcel in) {
        value = in.readString();
        text = in.readString();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServiceText> CREATOR = new Creator<ServiceText>() {
        @Override
        public ServiceText createFromParcel(Parcel in) {
            return new ServiceText(in);
        }

        @Override
        public ServiceText[] newArray(int size) {
            return new ServiceText[size];
        }
    };
}
