/*
 * Describes one service account and serves as both an ORMLite table row, keyed by sid, and a
 * Parcelable and Serializable object passed between components. getServiceTitle and
 * getServiceSubTitle choose localized text from the titleAll and summaryAll lists, falling back to
 * US English, then simplified Chinese, then the plain title or summary. writeToParcel and the
 * Parcel constructor must keep the same field order, since a Parcel is read strictly in sequence.
 * hasSubed has no DatabaseField, so it is not saved in the table and is true on each newly built
 * instance.
 */
package com.branoro.serviceno.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Description：
 * 公众号基本信息
 * @DatabaseField用于设置表中的字段
 */
@DatabaseTable
public class ServiceInfo implements Parcelable, Serializable {

    // 公众号基本信息表
    @DatabaseField
    public String uid;

    @DatabaseField
    public String appKey;

    @DatabaseField
    public String createTime;

    @DatabaseField
    public boolean defaultSub;  //是否默认关注

    @DatabaseField
    public String icon;

    /**
     * sid is the primary key, so createIfNotExists and id lookups in ServiceDao work on this
     * value.
     */
    @DatabaseField(id = true)
    public int sid;

    @DatabaseField
    public String summary;

    @DatabaseField
    public String title;


    @DatabaseField
    public String letter;

    @DatabaseField
    public int oldLastId;


    /**
     * Only the value 1 counts as blocked in isBlockedOrDeleted, while the DAO's active queries
     * require exactly 0.
     */
    @DatabaseField
    public int isBlock;    //服务号是否被屏蔽
    @DatabaseField
    public int isDeleted; //服务号是否被删除

    /**
     * Kept as Integer so it can be null; the Parcel code uses writeValue and readValue to carry
     * that null.
     */
    @DatabaseField
    public Integer businessType;//业务类型

    /**
     *多语言相关
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<ServiceText> titleAll;

    /**
     * Stored in a single column as serialized Java bytes, so the ServiceText entries must be
     * Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<ServiceText> summaryAll;



    /**是否已经订阅
     */
    public boolean hasSubed = true;

    public ServiceInfo() {
    }


    /**
     * Description：
     * 获取当前语言的服务号标题
     *
     * @param locale 语言标签
     * @return java.lang.String
     */
    public String getServiceTitle(@NonNull String locale) {
        String value_cn = null;
        String value_en = null;
        // With no localized entries the plain title is returned, which may itself be null.
        if (titleAll == null || titleAll.isEmpty()){
            return getTitle();
        }
        // Entries with empty text are skipped. An exact locale match returns at once. Otherwise
        // the last en_US and zh_CN entries seen are kept as fallbacks.
        for (ServiceText text : this.titleAll){
            if (TextUtils.isEmpty(text.getText())){
                continue;
            }
            if (TextUtils.equals(locale,text.getValue())){
                return text.getText();
            }else if (TextUtils.equals(text.getValue(), Locale.US.toString())){
                value_en = text.getText();
            }else if (TextUtils.equals(text.getValue(), Locale.SIMPLIFIED_CHINESE.toString())){
                value_cn = text.getText();
            }
        }
        // Example: locale "ja_JP" with entries en_US "Hello" and zh_CN "你好" gives no exact match,
        // so "Hello" is returned. With only the zh_CN entry, "你好" is returned.
        String value = TextUtils.isEmpty(value_en) ? value_cn : value_en;
        return TextUtils.isEmpty(value) ? getTitle() : value;
    }

    /**
     * Description：
     * 获取当前语言的服务号简述 locale：语言标签
     * @param locale 语言标签
     * @return java.lang.String
     */
    public String getServiceSubTitle(@NonNull String locale) {
        String value_cn = null;
        String value_en = null;
        // Same choice as getServiceTitle, applied to summaryAll with summary as the final
        // fallback.
        if (summaryAll == null || summaryAll.isEmpty()){
            return getSummary();
        }
        for (ServiceText text : this.summaryAll){
            if (TextUtils.isEmpty(text.getText())){
                continue;
            }
            if (TextUtils.equals(locale,text.getValue())){
                return text.getText();
            }else if (TextUtils.equals(text.getValue(), Locale.US.toString())){
                value_en = text.getText();
            }else if (TextUtils.equals(text.getValue(), Locale.SIMPLIFIED_CHINESE.toString())){
                value_cn = text.getText();

            }
        }
        // English wins over Chinese when both exist; if neither has text, the plain summary is
        // returned.
        String value = TextUtils.isEmpty(value_en) ? value_cn : value_en;
        return TextUtils.isEmpty(value) ? getSummary() : value;
    }

    public String getAppKey() {
        return appKey;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getLetter() {
        return letter;
    }

    public int getOldLastId() {
        return oldLastId;
    }

    public int getSid() {
        return sid;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<ServiceText> getSummaryAll() {
        return summaryAll;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ServiceText> getTitleAll() {
        return titleAll;
    }

    public String getUid() {
        return uid;
    }

    public boolean isBlockedOrDeleted() {
        return isBlock == 1 || isDeleted == 1;
    }

    public boolean isDefaultSub() {
        return defaultSub;
    }

    public boolean isHasSubed() {
        return hasSubed;
    }


    /**
     * Reads only the first ten values, in the order writeToParcel writes them, and leaves isBlock,
     * isDeleted, businessType, the localized lists and hasSubed as they were.
     */
    public void readFromParcel(Parcel in) {
        this.uid = in.readString();
        this.appKey = in.readString();
        this.createTime = in.readString();
        this.defaultSub = in.readByte() != 0;
        this.icon = in.readString();
        this.sid = in.readInt();
        this.summary = in.readString();
        this.title = in.readString();
        this.letter = in.readString();
        this.oldLastId = in.readInt();
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDefaultSub(boolean defaultSub) {
        this.defaultSub = defaultSub;
    }

    public void setHasSubed(boolean hasSubed) {
        this.hasSubed = hasSubed;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setOldLastId(int oldLastId) {
        this.oldLastId = oldLastId;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     *  Start with implements Parcelable begin
     */
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the exact order the Parcel constructor reads back; any added
        // field must be placed at the same position in both.
        dest.writeString(uid);
        dest.writeString(appKey);
        dest.writeString(createTime);
        // Parcel has no boolean writer here, so true and false are written as bytes 1 and 0.
        dest.writeByte((byte) (defaultSub ? 1 : 0));
        dest.writeString(icon);
        dest.writeInt(sid);
        dest.writeString(summary);
        dest.writeString(title);
        dest.writeString(letter);
        dest.writeInt(oldLastId);
        dest.writeInt(isBlock);
        dest.writeInt(isDeleted);
        dest.writeValue(businessType);
        // writeTypedList uses ServiceText's Parcelable form, which the constructor rebuilds with
        // ServiceText.CREATOR.
        dest.writeTypedList(titleAll);
        dest.writeTypedList(summaryAll);
        dest.writeByte((byte) (hasSubed ? 1 : 0));
    }

    public ServiceInfo(Parcel in) {
        uid = in.readString();
        appKey = in.readString();
        createTime = in.readString();
        defaultSub = in.readByte() != 0;
        icon = in.readString();
        sid = in.readInt();
        summary = in.readString();
        title = in.readString();
        letter = in.readString();
        oldLastId = in.readInt();
        isBlock = in.readInt();
        isDeleted = in.readInt();
        // Integer's class loader is passed so readValue can rebuild the boxed value, or null,
        // written by writeValue.
        businessType = (Integer) in.readValue(Integer.class.getClassLoader());
        titleAll = in.createTypedArrayList(ServiceText.CREATOR);
        summaryAll = in.createTypedArrayList(ServiceText.CREATOR);
        hasSubed = in.readByte() != 0;
    }

    //    Start with implements Parcelable End
}
