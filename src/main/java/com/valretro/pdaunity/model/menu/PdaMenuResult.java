/*
 * Wraps one list of PdaAppMenu entries; the list is null until set, and the setter keeps the
 * caller's reference.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;
import java.util.List;

public class PdaMenuResult implements Serializable {

    private List<PdaAppMenu> menus;

    public List<PdaAppMenu> getMenus() {
        return menus;
    }

    public void setMenus(List<PdaAppMenu> menus) {
        this.menus = menus;
    }
}
