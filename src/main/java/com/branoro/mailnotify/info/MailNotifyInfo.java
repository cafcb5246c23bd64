/*
 * Serializable record of one mail notification: sender address and display name, subject, title,
 * id, folder, address and a long timestamp. getTitle and getSummary derive display text from these
 * fields.
 */
package com.branoro.mailnotify.info;

import android.text.TextUtils;

import java.io.Serializable;

public class MailNotifyInfo implements Serializable{

    /**
     * A fixed serialVersionUID keeps older serialized instances readable while the fields stay
     * compatible; changing it makes old streams fail to deserialize.
     */
    public static final long serialVersionUID = -3379772279469991391L;

    public String emailFrom;
    public String emailSubject;
    public long emailTime;
    public String emailTitle;
    public String emailId;
    public String emailAddr;
    public String emailFromName;
    public String emailFolder;

    public String getEmailAddr() {
        return emailAddr;
    }

    public String getEmailFolder() {
        return emailFolder;
    }

    public String getEmailFrom() {
        return emailFrom;
    }

    public String getEmailFromName() {
        return emailFromName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public long getEmailTime() {
        return emailTime;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    /**
     * The summary is just the subject, so it is null whenever the subject is.
     */
    public String getSummary(){
        return getEmailSubject();
    }

    /**
     * Prefers the sender's display name and falls back to the raw sender when the name is null or
     * empty. For example, name "" and from "x" gives "x". The result is null when both are unset.
     */
    public String getTitle(){
        if(!TextUtils.isEmpty(emailFromName)){
            return emailFromName;
        }else{
            return emailFrom;
        }
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public void setEmailFolder(String emailFolder) {
        this.emailFolder = emailFolder;
    }

    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }

    public void setEmailFromName(String emailFromName) {
        this.emailFromName = emailFromName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setEmailTime(long emailTime) {
        this.emailTime = emailTime;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }
}
