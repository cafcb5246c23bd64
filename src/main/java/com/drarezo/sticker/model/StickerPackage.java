package com.drarezo.sticker.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.drarezo.util.LocaleHelper;

/**
 * 表情包实体类: a sticker package as the server lists it and the StickerPackage table stores it.
 */
@Entity(tableName = "StickerPackage")
public class StickerPackage {

    @PrimaryKey
    @NonNull
    @Expose
    @SerializedName(value = "id", alternate = {"packageId"})
    @ColumnInfo(name = "id")
    public String id = "";

    @Expose
    @ColumnInfo(name = "lastUpdateTime")
    public String lastUpdateTime;

    @Expose
    @ColumnInfo(name = "name")
    public String name;

    @Expose
    @ColumnInfo(name = "packUrl")
    public String packUrl;

    @Expose
    @SerializedName(value = "bigPicUrl", alternate = {"bigpicUrl"})
    @ColumnInfo(name = "bigPicUrl")
    public String bigPicUrl;

    @Expose
    @SerializedName(value = "smallPicUrl", alternate = {"smallpicUrl"})
    @ColumnInfo(name = "smallPicUrl")
    public String smallPicUrl;

    @Expose
    @ColumnInfo(name = "size")
    public String size;

    @Expose
    @ColumnInfo(name = "summary")
    public String summary;

    @Expose
    @ColumnInfo(name = "deprecated")
    public boolean deprecated;

    @Expose
    @ColumnInfo(name = "userAdd")
    public boolean userAdd;

    @Expose
    @ColumnInfo(name = "seq")
    public int seq;

    @Expose
    @JsonAdapter(StickerLocaleJsonDeserializer.class)
    @ColumnInfo(name = "names")
    public StickerLocaleMap names;

    @Expose
    @JsonAdapter(StickerLocaleJsonDeserializer.class)
    @ColumnInfo(name = "summarys")
    public StickerLocaleMap summarys;

    /** The name in the app's locale when the package has one, else its plain name. */
    @Nullable
    public String getDisplayName(@NonNull Context context) {
        String localized = localized(context, names);
        return localized != null ? localized : name;
    }

    /** The summary in the app's locale when the package has one, else its plain summary. */
    @Nullable
    public String getSummary(@NonNull Context context) {
        String localized = localized(context, summarys);
        return localized != null ? localized : summary;
    }

    @Nullable
    private static String localized(Context context, StickerLocaleMap map) {
        if (map == null) {
            return null;
        }
        String value = map.get(LocaleHelper.getLocale(context).toString());
        return TextUtils.isEmpty(value) ? null : value;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public String getBigPicUrl() {
        return bigPicUrl;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isUserAdd() {
        return userAdd;
    }

    public void setUserAdd(boolean userAdd) {
        this.userAdd = userAdd;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public StickerLocaleMap getNames() {
        return names;
    }

    public void setNames(StickerLocaleMap names) {
        this.names = names;
    }

    public StickerLocaleMap getSummarys() {
        return summarys;
    }

    public void setSummarys(StickerLocaleMap summarys) {
        this.summarys = summarys;
    }
}
