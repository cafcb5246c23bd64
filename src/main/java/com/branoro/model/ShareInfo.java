package com.branoro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What is shared from a web page or a light app into a chat or to another app: title, text, link,
 * image, how the receiver opens it (action: a URL, an H5 page or a local module) and where the
 * share may go (shareRange). Sent as the body of a share message.
 */
public class ShareInfo implements Parcelable {
    public String title;
    public String subTitle;
    public String action;
    public String widgetId;
    public String widgetExtra;
    public String url;
    public String imageUrl;
    public int actionType;
    public String sid;
    public String sharePageTitle;
    public int shareRange;
    public String sendJid;

    public ShareInfo() {
    }

    public ShareInfo(String title, String subTitle, String action, String widgetId, String widgetExtra,
                     String url, String imageUrl, int actionType, String sid) {
        this.title = title;
        this.subTitle = subTitle;
        this.action = action;
        this.widgetId = widgetId;
        this.widgetExtra = widgetExtra;
        this.url = url;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
        this.sid = sid;
    }

    /** From a web plug-in's argument: the same keys as the fields (content stands for subTitle). */
    public static ShareInfo parse(JSONObject json) {
        ShareInfo info = new ShareInfo(
                json.optString("title", null),
                json.has("subTitle") ? json.optString("subTitle", null) : json.optString("content", null),
                json.optString("action", null),
                json.optString("widgetId", null),
                json.optString("widgetExtra", null),
                json.optString("url", null),
                json.optString("imageUrl", null),
                json.optInt("actionType", 0),
                json.optString("sid", null));
        info.sharePageTitle = json.optString("sharePageTitle", null);
        info.shareRange = json.optInt("shareRange", 0);
        return info;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getWidgetId() { return widgetId; }
    public void setWidgetId(String widgetId) { this.widgetId = widgetId; }
    public String getWidgetExtra() { return widgetExtra; }
    public void setWidgetExtra(String widgetExtra) { this.widgetExtra = widgetExtra; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getSharePageTitle() { return sharePageTitle; }
    public void setSharePageTitle(String sharePageTitle) { this.sharePageTitle = sharePageTitle; }
    public int getShareRange() { return shareRange; }
    public void setShareRange(int shareRange) { this.shareRange = shareRange; }
    public String getSendJid() { return sendJid; }
    public void setSendJid(String sendJid) { this.sendJid = sendJid; }

    protected ShareInfo(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        action = in.readString();
        widgetId = in.readString();
        widgetExtra = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        actionType = in.readInt();
        sid = in.readString();
        sharePageTitle = in.readString();
        shareRange = in.readInt();
        sendJid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(action);
        dest.writeString(widgetId);
        dest.writeString(widgetExtra);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeInt(actionType);
        dest.writeString(sid);
        dest.writeString(sharePageTitle);
        dest.writeInt(shareRange);
        dest.writeString(sendJid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
