package com.branoro.map.sdk.rest.result;

import com.drarezo.mam.model.Comment;

import java.util.List;

/** One page of a module's comments (widget/comment/list): the comments, the page count and the total. */
public class CommentList {
    private List<Comment> list;
    private int pages;
    private int total;

    public List<Comment> getList() {
        return list;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }
}
