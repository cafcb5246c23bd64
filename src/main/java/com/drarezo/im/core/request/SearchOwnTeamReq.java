/*
 * Holds the app_key, from and value strings that Gson writes under those same keys. Unlike the
 * BaseInfo requests it sets no sid, cid or sq. Its getters and setters only read and write the
 * public fields.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 本人群搜索 request
 */
 public class SearchOwnTeamReq {

     @SerializedName("app_key")
     public String appKey;
     @SerializedName("from")
     public String from;
     @SerializedName("value")
     public String value;

     public String getAppKey() {
          return appKey;
     }

     public String getFrom() {
          return from;
     }

     public String getValue() {
          return value;
     }

     public void setAppKey(String appKey) {
          this.appKey = appKey;
     }

     public void setFrom(String from) {
          this.from = from;
     }

     public void setValue(String value) {
          this.value = value;
     }
}
