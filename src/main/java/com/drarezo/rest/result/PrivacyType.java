/*
 * Carries an agreement type and a version as two strings that can be passed between Android
 * components through a Parcel.
 */
package com.drarezo.rest.result;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivacyType  implements Parcelable {
    public String agreementType;
    public String version;

    /**
     * Reads the fields in the same order writeToParcel writes them. Swapping either side would put
     * the version into agreementType. This is the only constructor, so every instance comes from a
     * Parcel.
     */
    public PrivacyType(Parcel in) {
        agreementType = in.readString();
        version = in.readString();
    }

    public String getAgreementType() {
        return agreementType;
    }

    public String getVersion() {
        return version;
    }

    public void setAgreementType(String agreementType) {
        this.agreementType = agreementType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(agreementType);
        parcel.writeString(version);
    }

    /**
     * Android looks up this field to rebuild instances from a Parcel.
     */
    public static final Creator<PrivacyType> CREATOR = new Creator<PrivacyType>() {
        @Override
        public PrivacyType createFromParcel(Parcel in) {
            return new PrivacyType(in);
        }

        @Override
        public PrivacyType[] newArray(int size) {
            return new PrivacyType[size];
        }
    };
}
