package com.drarezo.mam.model;

/** A user's comment on a module, as the module platform lists it (widget/comment/list). */
public class Comment {
    private String modifiedUserName;
    private String comment;
    private long updateTime;

    public String getModifiedUserName() {
        return modifiedUserName;
    }

    public String getComment() {
        return comment;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
