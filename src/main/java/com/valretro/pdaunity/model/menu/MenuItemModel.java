/*
 * A frequently used menu entry: its own id, the id of the menu it refers to, a name, a favourite
 * flag and an icon resource.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;

/**
 * 菜单项（常用菜单）
 */
public class MenuItemModel implements Serializable {

    private String id;
    private String menuId;
    private String name;//菜单名称
    private boolean favourite;//是否常用
    /**
     * An int resource id that has a getter but no setter in this class.
     */
    private int imgSrc;//图标资源

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * menuId and favourite can be set but not read back, since neither has a getter here.
     */
    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getImgSrc() {
        return imgSrc;
    }
}
