/*
 * Carries the metadata of a pushed message. Gson fills it from JSON, and it is Serializable so it
 * can be passed whole. getSubTitle picks a display line from the localized title fields by locale.
 * When all of those are empty, it reads the content member of the data JSON instead.
 * ServiceInfo.getServiceTitle picks a name from a list of text/locale pairs in a similar way. Both
 * methods expect the locale in Locale.toString() form, such as ja_JP or en_US.
 */
package com.drarezo.im.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.utils.AllToStringJsonDeserializer;

import app.im.manager.LogManagerAccessor;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class SessionServicePushInfo implements Serializable {
    public int    sid;
    /**
     * data is read through a custom Gson adapter and held as a String, so getSubTitle has to parse
     * it again as JSON each time it needs the content member.
     */
    @JsonAdapter(AllToStringJsonDeserializer.class)
    public String data;
    public String msgType;
    public String pushId;
    public String appKey;
    public String icon;
    public String title;
    public String title_en;
    public String title_jp;
    public ServiceInfo sid_info;

    public String getAppKey() {
        return appKey;
    }

    public String getData() {
        return data;
    }

    public String getIcon() {
        return icon;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getPushId() {
        return pushId;
    }

    public int getSid() {
        return sid;
    }

    public ServiceInfo getSid_info() {
        return sid_info;
    }

    /**
     * Order of preference: title_jp for ja_JP, then title_en for ja_JP or en_US, then title for
     * any locale. For example, ja_JP with an empty title_jp and title_en "Hi" returns "Hi". zh_CN
     * always takes title, even when title_en is set.
     */
    public String getSubTitle(@NonNull String locale) {
        String subTitle;
        if(ImTextUtils.equals(locale, Locale.JAPAN.toString())&&!ImTextUtils.isEmpty(title_jp)){
            subTitle=title_jp;
        }else if((ImTextUtils.equals(locale, Locale.JAPAN.toString())||ImTextUtils.equals(locale, Locale.US.toString()))&&!ImTextUtils.isEmpty(title_en)){
            subTitle=title_en;
        }else {
            subTitle =title;
        }
        if(!ImTextUtils.isEmpty(subTitle)){
            return subTitle;
        }
        // No title available: fall back to the "content" field of the data JSON
        try {
            JsonParser jsonParser=new JsonParser();
            JsonElement jsonElement=jsonParser.parse(data);
            if(jsonElement!=null&&jsonElement.isJsonObject()){
                // A JSON array or primitive skips this branch and yields an empty string. If the
                // object has no content member, get returns null and getAsString throws. That case
                // and any parse failure reach the catch, which logs and returns an empty string.
                return jsonElement.getAsJsonObject().get("content").getAsString();
            }
        }catch (Exception e){
            LogManagerAccessor.getLogManager().e(e);
        }
        return "";
    }

    public String getTitle() {
        return title;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSid_info(ServiceInfo sid_info) {
        this.sid_info = sid_info;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class ServiceInfo implements Serializable{
        public List<ServiceTitleInfo> titleAll;

        /**
         * Returns the text of the first entry whose value equals locale exactly. Otherwise it
         * returns the en_US text, else the zh_CN text, else null. Entries with empty text are
         * skipped, and among repeated en_US or zh_CN entries the last one wins. Example: entries
         * [zh_CN "A", en_US "B"] with locale ja_JP give "B"; without the en_US entry they give
         * "A".
         */
        @Nullable
        public String getServiceTitle(@NonNull String locale){
             if(titleAll!=null&&!titleAll.isEmpty()){
                 String cn =null;
                 String en =null;
                 for(ServiceTitleInfo serviceTitle :titleAll){
                     if(ImTextUtils.isEmpty(serviceTitle.text)){
                         continue;
                     }
                     if(ImTextUtils.equals(locale,serviceTitle.value)){
                         return serviceTitle.text;
                     }
                     if(ImTextUtils.equals(serviceTitle.value,Locale.US.toString())){
                          en =serviceTitle.text;
                     }else if(ImTextUtils.equals(serviceTitle.value,Locale.SIMPLIFIED_CHINESE.toString())){
                         cn=serviceTitle.text;
                     }
                 }
                 return TextUtils.isEmpty(en)?cn:en;
          }
              return null;
        }

        public List<ServiceTitleInfo> getTitleAll() {
            return titleAll;
        }

        public void setTitleAll(List<ServiceTitleInfo> titleAll) {
            this.titleAll = titleAll;
        }
    }

    /**
     * One localized name: text is what gets shown, and value is the locale key compared against
     * Locale.toString() forms.
     */
    public static class ServiceTitleInfo implements Serializable{
        public String text;
        public String value;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
