package com.drarezo.mam.model;

/** A module's number of comments and its average score (widget/comment/getCommentAndScore). */
public class CommentAndScore {
    private int commentNum;
    private int score;

    public int getCommentNum() {
        return commentNum;
    }

    public int getScore() {
        return score;
    }
}
