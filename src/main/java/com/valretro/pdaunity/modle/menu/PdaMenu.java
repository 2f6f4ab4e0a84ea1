/*
 * Wraps the main-page menu list in one serializable value; the list is stored and returned without
 * copying.
 */
package com.valretro.pdaunity.modle.menu;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单主页
 */
public class PdaMenu implements Serializable {

    private List<MenuItemModel> menus;

    public List<MenuItemModel> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuItemModel> menus) {
        this.menus = menus;
    }
}
