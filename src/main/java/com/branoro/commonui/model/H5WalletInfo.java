package com.branoro.commonui.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A wallet page to open: its URL, the HTTP method ("get" or "post") and the POST body. */
public class H5WalletInfo implements Parcelable {
    private String url;
    private String method;
    private String params;

    public H5WalletInfo() {
    }

    protected H5WalletInfo(Parcel in) {
        url = in.readString();
        method = in.readString();
        params = in.readString();
    }

    public static final Creator<H5WalletInfo> CREATOR = new Creator<H5WalletInfo>() {
        @Override
        public H5WalletInfo createFromParcel(Parcel in) {
            return new H5WalletInfo(in);
        }

        @Override
        public H5WalletInfo[] newArray(int size) {
            return new H5WalletInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /** True unless the method is POST. */
    public boolean isGetRequest() {
        return !"post".equalsIgnoreCase(method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(method);
        dest.writeString(params);
    }
}
