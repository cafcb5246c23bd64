package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

/** Data of a request to create a private group at a place. */
public class CreatePrivateGroupReq {
    @SerializedName("accid")
    public String accid;
    @SerializedName("team_name")
    public String teamName;
    @SerializedName("intro")
    public String intro;
    @SerializedName("announcement")
    public String announcement;
    @SerializedName("lat")
    public float lat;
    @SerializedName("lng")
    public float lng;

    public void setAccid(String accid) { this.accid = accid; }
    public void setTeamName(String teamName) { this.teamName = teamName; }
    public void setIntro(String intro) { this.intro = intro; }
    public void setAnnouncement(String announcement) { this.announcement = announcement; }
    public void setLat(float lat) { this.lat = lat; }
    public void setLng(float lng) { this.lng = lng; }
}
