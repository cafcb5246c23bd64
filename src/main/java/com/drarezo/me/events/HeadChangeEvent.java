/*
 * Serializable event holding an OrganizationUser; V5MeFragment's handler reloads the head image
 * without reading the user.
 */
package com.drarezo.me.events;

import com.branoro.model.OrganizationUser;

import java.io.Serializable;

public class HeadChangeEvent implements Serializable{

    public static final long serialVersionUID = -1031631482483633865L;
    public OrganizationUser user;

    public HeadChangeEvent(OrganizationUser user) {
        this.user=user;
    }

    public HeadChangeEvent() {
    }

    public OrganizationUser getUser() {
        return user;
    }
}
