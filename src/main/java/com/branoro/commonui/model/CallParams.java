/*
 * Bundles the local user, the remote peer and a group into one Serializable value so a call's
 * participants travel as a single object; each field stays null unless the three-argument
 * constructor sets it.
 */
package com.branoro.commonui.model;

import java.io.Serializable;

public class CallParams implements Serializable {

    public static final long serialVersionUID = -986742331045363790L;

    public UserEntity mySelf = null;
    public UserEntity peer = null; //对端
    public GroupEntity group = null;

    public CallParams() {
        mySelf = null;
        peer = null; //对端
        group = null;
    }


    public CallParams(UserEntity mySelf, UserEntity peer, GroupEntity group) {
        this.mySelf = mySelf;
        this.peer = peer;
        this.group = group;
    }

    @Override
    public String toString() {
        return "CallParams{" +
                "mySelf=" + mySelf +
                ", peer=" + peer +
                ", group=" + group +
                '}';
    }
}
