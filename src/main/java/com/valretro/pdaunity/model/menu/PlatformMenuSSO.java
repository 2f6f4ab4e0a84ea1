/*
 * Platform menu entry with a read-only id, address, name and sort key, plus favourite and selected
 * flags that the app can toggle.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;

/**
 * 平台菜单
 */
public class PlatformMenuSSO implements Serializable {

    private int id;
    private String uri;//菜单地址，对应 PdaMenuType 的 value
    private String menuName;//菜单名称
    private int sortOrder;//排序
    /**
     * The two booleans are the only mutable fields, so UI changes such as marking a favourite or
     * selecting an item alter just these.
     */
    private boolean favourite;//是否常用
    private boolean select;//是否选中

    public int getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
