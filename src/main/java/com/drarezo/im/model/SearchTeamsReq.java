/*
 * Request body for a team search; the SerializedName annotations map the Java fields to the
 * snake_case keys that are sent.
 */
package com.drarezo.im.model;

import com.google.gson.annotations.SerializedName;

public class SearchTeamsReq {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("owner")
    public String owner;

    /**
     * Gson writes primitive fields even when unset, so createDateFrom, createDateTo, pageNo and
     * pageSize are sent as 0 rather than omitted.
     */
    @SerializedName("createdate_from")
    public long createDateFrom;

    @SerializedName("createdate_to")
    public long createDateTo;

    @SerializedName("app_key")
    public String appKey;

    @SerializedName("type")
    public String type;

    @SerializedName("orderby")
    public String orderBy;

    /**
     * 描述或者用途
     */
    @SerializedName("desc")
    public String desc;

    /**
     * 页码
     */
    @SerializedName("pageno")
    public int pageNo;

    @SerializedName("pagesize")
    public int pageSize;

}
