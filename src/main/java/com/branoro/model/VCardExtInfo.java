package com.branoro.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the contact card of a person may show, as the organization server configures it for the
 * viewer: the fields in order (fieldList), whether empty fields are shown, and the phone area of
 * the person's number.
 */
public class VCardExtInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean displayNull;
    public long cacheInterval;
    public long lastUpdateTime;
    public PhoneArea phoneArea;
    public List<Field> fieldList;

    public boolean isDisplayNull() {
        return displayNull;
    }

    public void setDisplayNull(boolean displayNull) {
        this.displayNull = displayNull;
    }

    public long getCacheInterval() {
        return cacheInterval;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public PhoneArea getPhoneArea() {
        return phoneArea;
    }

    public List<Field> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<Field> fieldList) {
        this.fieldList = fieldList;
    }

    /** One field of the card: a fixed code (FD_Mobile, FD_Email, FD_Dept ...) or a custom one. */
    public static class Field implements Serializable {
        private static final long serialVersionUID = 1L;

        public String fieldCode;
        public String fieldName;
        public String fieldValue;
        public int fieldCategory;
        public int sequence;

        public String getFieldCode() {
            return fieldCode;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public int getFieldCategory() {
            return fieldCategory;
        }

        public int getSequence() {
            return sequence;
        }
    }

    /** Where a phone number is registered: its prefix number, province and city. */
    public static class PhoneArea implements Serializable {
        private static final long serialVersionUID = 1L;

        public Integer number;
        public String province;
        public String city;

        public Integer getNumber() {
            return number;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
