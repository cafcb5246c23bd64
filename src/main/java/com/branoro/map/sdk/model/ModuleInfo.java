package com.branoro.map.sdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A module (light app / widget) of the module platform: what the server lists for the user and what is
 * installed on the device (oldVersion/oldBuildNo are the installed version, version/buildNo the newest
 * one the server offers). Stored in ModuleTable.
 */
@DatabaseTable(tableName = "ModuleTable")
public class ModuleInfo implements Serializable {
    /** state: nothing local yet */
    public static final int STATE_NONE = 0;
    /** state: package downloaded, not installed */
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_INSTALLING = 2;
    public static final int STATE_INSTALLED = 3;
    public static final int STATE_DOWNLOADING = 5;
    public static final int STATE_WAITING = 6;
    public static final int STATE_DOWNLOAD_DONE = 7;

    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private long widgetId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String version;
    @DatabaseField
    private String oldVersion;
    @DatabaseField
    private String buildNo;
    @DatabaseField
    private String oldBuildNo;
    @DatabaseField
    private String bundle;
    @DatabaseField
    private String releaseNote;
    @DatabaseField
    private String categoryName;
    @DatabaseField
    private String summary;
    @DatabaseField
    private String taskCountUrl;
    @DatabaseField
    private int taskCount;
    @DatabaseField
    private String foreignUrl;
    @DatabaseField
    private String androidPackage;
    @DatabaseField
    private String appDownloadUrl;
    @DatabaseField
    private String h5GuideUrl;
    @DatabaseField
    private String extras;
    @DatabaseField
    private int state;
    @DatabaseField
    private int modType;
    @DatabaseField
    private int type;
    @DatabaseField
    private int displayType;
    @DatabaseField
    private int widgetType = -1;
    @DatabaseField
    private int sort;
    /** The module's place among the user's common modules (higher first). */
    @DatabaseField
    private int seq;
    /** The module's place in its category of the app store. */
    @DatabaseField
    private int seqShopping;
    @DatabaseField
    @SerializedName(value = "isHidden", alternate = {"hidden"})
    private boolean hidden;
    @DatabaseField
    @SerializedName(value = "isFavorite", alternate = {"favorite"})
    private boolean favorite;
    @DatabaseField
    @SerializedName(value = "isDeletable", alternate = {"deletable"})
    private boolean deletable = true;
    @DatabaseField(columnName = "isNative")
    @SerializedName(value = "isNative", alternate = {"native"})
    private boolean nativeModule;
    @DatabaseField
    private boolean deprecated;
    @DatabaseField
    private boolean upgrade;
    /** Package size in KB, as the server lists it. */
    @DatabaseField
    private long size;
    /** Download progress (0-100) while the package downloads; kept in memory only. */
    private transient Object tag;
    /** The card part of the module as the server sends it; kept in cardInfoStr by cardSerial(). */
    private transient JsonElement cardInfo;
    @DatabaseField
    private String cardInfoStr;
    @DatabaseField
    private int cardStatus;
    @DatabaseField
    private int cardSeq;
    @DatabaseField
    private boolean favCard;
    @DatabaseField
    private boolean showCard;

    public ModuleInfo() {
    }

    /** Keeps the card part the server sent in the stored column, so it survives the database. */
    public void cardSerial() {
        if (cardInfo != null && !cardInfo.isJsonNull()) {
            cardInfoStr = new Gson().toJson(cardInfo);
        }
    }

    /**
     * Whether the server offers a newer version than the one installed: a higher version number, or the
     * same version with another build.
     */
    public boolean isUpdatable() {
        if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(version)) {
            return false;
        }
        int c = compareVersion(version, oldVersion);
        if (c != 0) {
            return c > 0;
        }
        return !TextUtils.isEmpty(buildNo) && !TextUtils.isEmpty(oldBuildNo) && !TextUtils.equals(buildNo, oldBuildNo);
    }

    /** Compares dotted version numbers part by part (1.10.0 &gt; 1.9.3); non-digits are ignored. */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** Downloading, waiting for a download or being installed. */
    public boolean isBusy() {
        return state == STATE_INSTALLING || state == STATE_DOWNLOADING || state == STATE_WAITING
                || state == STATE_DOWNLOAD_DONE;
    }

    public boolean isLoading() {
        return state == STATE_DOWNLOADING;
    }

    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public long getWidgetId() { return widgetId; }
    public void setWidgetId(long widgetId) { this.widgetId = widgetId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getOldVersion() { return oldVersion; }
    public void setOldVersion(String oldVersion) { this.oldVersion = oldVersion; }
    public String getBuildNo() { return buildNo; }
    public void setBuildNo(String buildNo) { this.buildNo = buildNo; }
    public String getOldBuildNo() { return oldBuildNo; }
    public void setOldBuildNo(String oldBuildNo) { this.oldBuildNo = oldBuildNo; }
    public String getBundle() { return bundle; }
    public void setBundle(String bundle) { this.bundle = bundle; }
    public String getReleaseNote() { return releaseNote; }
    public void setReleaseNote(String releaseNote) { this.releaseNote = releaseNote; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getSummary() { return summary; }
    public String getTaskCountUrl() { return taskCountUrl; }
    public int getTaskCount() { return taskCount; }
    public void setTaskCount(int taskCount) { this.taskCount = taskCount; }
    public String getForeignUrl() { return foreignUrl; }
    public void setForeignUrl(String foreignUrl) { this.foreignUrl = foreignUrl; }
    public String getAndroidPackage() { return androidPackage; }
    public String getAppDownloadUrl() { return appDownloadUrl; }
    public String getH5GuideUrl() { return h5GuideUrl; }
    public String getExtras() { return extras; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getModType() { return modType; }
    public void setModType(int modType) { this.modType = modType; }
    public int getType() { return type; }
    public int getDisplayType() { return displayType; }
    public void setDisplayType(int displayType) { this.displayType = displayType; }
    public int getWidgetType() { return widgetType; }
    public void setWidgetType(int widgetType) { this.widgetType = widgetType; }
    public int getSort() { return sort; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    public int getSeqShopping() { return seqShopping; }
    public boolean isHidden() { return hidden; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isDeletable() { return deletable; }
    public boolean isNative() { return nativeModule; }
    public boolean isDeprecated() { return deprecated; }
    public void setDeprecated(boolean deprecated) { this.deprecated = deprecated; }
    public boolean isUpgrade() { return upgrade; }
    public long getSize() { return size; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public String getCardInfoStr() { return cardInfoStr; }
    public int getCardStatus() { return cardStatus; }
    public void setCardStatus(int cardStatus) { this.cardStatus = cardStatus; }
    public int getCardSeq() { return cardSeq; }
    public void setCardSeq(int cardSeq) { this.cardSeq = cardSeq; }
    public boolean isFavCard() { return favCard; }
    public boolean isShowCard() { return showCard; }
    public void setShowCard(boolean showCard) { this.showCard = showCard; }
}
