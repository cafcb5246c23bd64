/*
 * Holds a token password with its creation and expiry timestamps, parcelable so it can be nested
 * inside LoginInfo, which writes it with writeParcelable. The Parcel constructor and writeToParcel
 * must process createDate, expiredDate and tokenPwd in the same order.
 */
package com.drarezo.muc.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenPwdInfo implements Parcelable {

    /**
     * Both dates are plain longs; the code applies no unit or range check, and an unset value
     * stays 0.
     */
    public long createDate;
    public long expiredDate;
    public String tokenPwd;

    public TokenPwdInfo() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // getter & setter 切勿轻易修改或删除
    ///////////////////////////////////////////////////////////////////////////

    public long getCreateDate() {
        return createDate;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public String getTokenPwd() {
        return tokenPwd;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setTokenPwd(String tokenPwd) {
        this.tokenPwd = tokenPwd;
    }

    public TokenPwdInfo(Parcel in) {
        this.createDate = in.readLong();
        this.expiredDate = in.readLong();
        this.tokenPwd = in.readString();
    }

    public static final Creator<TokenPwdInfo> CREATOR = new Creator<TokenPwdInfo>() {
        @Override
        public TokenPwdInfo createFromParcel(Parcel source) {
            return new TokenPwdInfo(source);
        }

        @Override
        public TokenPwdInfo[] newArray(int size) {
            return new TokenPwdInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to the reads in TokenPwdInfo(Parcel); a swap would silently
        // exchange the two dates because both are longs.
        dest.writeLong(this.createDate);
        dest.writeLong(this.expiredDate);
        dest.writeString(this.tokenPwd);
    }

}
