/*
 * Mutable wrapper around a list of FoundMenu entries. The constructor and setter store the given
 * list reference directly, null included, and the getter returns that same reference.
 */
package app.found.model;

import com.branoro.map.sdk.rest.result.FoundMenu;

import java.util.List;

/**
 * 发现页菜单列表
 */
public class FoundMenuList {
    public List<FoundMenu> menus;

    public FoundMenuList() {
    }

    public List<FoundMenu> getMenus() {
        return menus;
    }

    public void setMenus(List<FoundMenu> menus) {
        this.menus = menus;
    }

    public FoundMenuList(List<FoundMenu> menus) {
        this.menus = menus;
    }
}
