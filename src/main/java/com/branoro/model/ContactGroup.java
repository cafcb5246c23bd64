package com.branoro.model;

import java.io.Serializable;
import java.util.List;

/** A group of the user's own contacts (type 1: starred "key contacts"). */
public class ContactGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public int type;
    public int members;
    public List<ContactUserMap> contactUserMaps;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public List<ContactUserMap> getContactUserMaps() {
        return contactUserMaps;
    }

    public void setContactUserMaps(List<ContactUserMap> contactUserMaps) {
        this.contactUserMaps = contactUserMaps;
    }
}
