/*
 * Holds an id and a Member, written under the keys id and memberinfo. It extends nothing and sets
 * no sid, cid or sq.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.Member;

public class UpdateTeamMemberInfoReq {

    @SerializedName("id")
    public String id;
    @SerializedName("memberinfo")
    public Member memberInfo;


    public String getId() {
        return id;
    }

    public Member getMemberInfo() {
        return memberInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberInfo(Member memberInfo) {
        this.memberInfo = memberInfo;
    }
}
