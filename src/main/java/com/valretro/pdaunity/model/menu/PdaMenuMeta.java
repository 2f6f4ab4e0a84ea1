/*
 * Serializable bag of menu display settings: strings for the active menu, frame source, icon and
 * title, plus two visibility flags, each behind a plain getter and setter.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;

public class PdaMenuMeta implements Serializable {

    private String currentActiveMenu;
    /**
     * hideMenu and showMenu are separate flags, both false by default; nothing here keeps them
     * opposite, so both can be true at once.
     */
    private boolean hideMenu;
    private String frameSrc;
    private boolean showMenu;
    private String icon;
    private String title;

    public String getCurrentActiveMenu() {
        return currentActiveMenu;
    }

    public void setCurrentActiveMenu(String currentActiveMenu) {
        this.currentActiveMenu = currentActiveMenu;
    }

    /**
     * Boolean getters use the is-prefix, so the bean properties are named hideMenu and showMenu.
     */
    public boolean isHideMenu() {
        return hideMenu;
    }

    public void setHideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
    }

    public String getFrameSrc() {
        return frameSrc;
    }

    public void setFrameSrc(String frameSrc) {
        this.frameSrc = frameSrc;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
