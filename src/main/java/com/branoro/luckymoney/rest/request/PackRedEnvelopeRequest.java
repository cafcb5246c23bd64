/*
 * Carries the fields of a red-envelope packing request as public strings with plain accessors, and
 * lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the ten fields in exactly the same order, because a Parcel holds values
 * by position, not by name. CREATOR is what the platform calls to rebuild instances from a Parcel.
 */
package com.branoro.luckymoney.rest.request;

import android.os.Parcel;
import android.os.Parcelable;

public class PackRedEnvelopeRequest implements Parcelable {


    /**
     * Quantity and both amounts are held as strings, so no parsing, range or sign check happens in
     * this class.
     */
    public String jid;
    public String quantity;
    public String unit_amount;
    public String total_amount;
    public String type;
    public String message;
    public String received_id;
    public String received_ids;
    public String accessToken;
    public String src;

    public String getAccessToken() {
        return accessToken;
    }

    public String getJid() {
        return jid;
    }

    public String getMessage() {
        return message;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getReceived_id() {
        return received_id;
    }

    public String getReceived_ids() {
        return received_ids;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getType() {
        return type;
    }

    public String getUnit_amount() {
        return unit_amount;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setReceived_id(String received_id) {
        this.received_id = received_id;
    }

    public void setReceived_ids(String received_ids) {
        this.received_ids = received_ids;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit_amount(String unit_amount) {
        this.unit_amount = unit_amount;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here fixes the layout, with jid first and src last. A new field must be
        // appended at the same position here and in the Parcel constructor, or every later field
        // reads back the wrong value.
        parcel.writeString(jid);
        parcel.writeString(quantity);
        parcel.writeString(unit_amount);
        parcel.writeString(total_amount);
        parcel.writeString(type);
        parcel.writeString(message);
        parcel.writeString(received_id);
        parcel.writeString(received_ids);
        parcel.writeString(accessToken);
        parcel.writeString(src);
    }

    /**
     * Leaves every field null; callers fill it through the setters or the public fields.
     */
    public PackRedEnvelopeRequest() {
    }

    /**
     * Reads the values back in the order writeToParcel wrote them. writeString accepts null and
     * readString returns it as null, so unset fields survive the round trip.
     */
    public PackRedEnvelopeRequest(Parcel parcel) {
        this.jid = parcel.readString();
        this.quantity = parcel.readString();
        this.unit_amount = parcel.readString();
        this.total_amount = parcel.readString();
        this.type = parcel.readString();
        this.message = parcel.readString();
        this.received_id = parcel.readString();
        this.received_ids = parcel.readString();
        this.accessToken = parcel.readString();
        this.src = parcel.readString();
    }

    /**
     * The platform uses this to recreate instances from a Parcel and to allocate typed arrays;
     * newArray returns all-null slots.
     */
    public static final Creator<PackRedEnvelopeRequest> CREATOR = new Creator<PackRedEnvelopeRequest>() {
        @Override
        public PackRedEnvelopeRequest createFromParcel(Parcel source) {
            return new PackRedEnvelopeRequest(source);
        }

        @Override
        public PackRedEnvelopeRequest[] newArray(int size) {
            return new PackRedEnvelopeRequest[size];
        }
    };
}
