/*
 * Wraps one list of MenuItemModel entries; Java serialization of this object also needs each list
 * element to be serializable.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;
import java.util.List;

public class PdaMenu implements Serializable {

    private List<MenuItemModel> menus;

    public List<MenuItemModel> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuItemModel> menus) {
        this.menus = menus;
    }
}
