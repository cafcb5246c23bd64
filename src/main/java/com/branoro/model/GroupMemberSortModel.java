package com.branoro.model;

import com.drarezo.im.api.model.Member;

/** A group member with its place in the index-sorted member list. */
public class GroupMemberSortModel {
    private Member member;
    private SortModel sortModel;

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }
}
