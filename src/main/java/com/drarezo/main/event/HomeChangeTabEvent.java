/*
 * Serializable event that carries a single int menu id, set by its constructor and left public and
 * writable.
 */
package com.drarezo.main.event;

import java.io.Serializable;

public class HomeChangeTabEvent implements Serializable {
    public static final long serialVersionUID = 8317951392916950332L;
    public int menuId;

    public HomeChangeTabEvent(int menuId) {
        this.menuId = menuId;
    }
}
