package com.branoro.rest;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Says which fields of a person the organization server returns: min() only the base fields,
 * max() every field, and the with... calls add single fields to min(). Sent as the request header
 * {@link #HEADER_FIELDS}; setExpireTime sets how long a cached answer may be reused.
 */
public class OrgRequestHeaderBuilder {
    public static final String HEADER_FIELDS = "X-Org-Fields";
    public static final String ALL = "*";

    private final Set<String> fields = new LinkedHashSet<>();
    private boolean all;
    private long expireTime = 10 * 60 * 1000L;

    private OrgRequestHeaderBuilder() {
    }

    public static OrgRequestHeaderBuilder min() {
        return new OrgRequestHeaderBuilder();
    }

    public static OrgRequestHeaderBuilder max() {
        OrgRequestHeaderBuilder builder = new OrgRequestHeaderBuilder();
        builder.all = true;
        return builder;
    }

    private OrgRequestHeaderBuilder with(String field) {
        fields.add(field);
        return this;
    }

    public OrgRequestHeaderBuilder withPositionName() {
        return with("positionname");
    }

    public OrgRequestHeaderBuilder withPositionNameEn() {
        return with("positionnameEn");
    }

    public OrgRequestHeaderBuilder withDepartmentName() {
        return with("departmentname");
    }

    public OrgRequestHeaderBuilder withDepartmentNameEn() {
        return with("departmentnameEn");
    }

    public OrgRequestHeaderBuilder withTelNumber() {
        return with("telephonenumber");
    }

    public OrgRequestHeaderBuilder withMobile() {
        return with("mobile");
    }

    public OrgRequestHeaderBuilder withMail() {
        return with("mail");
    }

    public OrgRequestHeaderBuilder withPinyin() {
        return with("py");
    }

    public OrgRequestHeaderBuilder withContactExtras() {
        return with("contactExtras");
    }

    public OrgRequestHeaderBuilder withOtherPosition() {
        return with("otherPositions");
    }

    public OrgRequestHeaderBuilder setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /** The header value: "*" for every field, else the extra fields joined by commas. */
    public String build() {
        if (all) {
            return ALL;
        }
        return String.join(",", fields);
    }
}
