/*
 * Read-only node of a menu category tree: a name, a sort key, nested subcategories and the menus
 * filed under it.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单分类
 */
public class MenuCategorySSO implements Serializable {

    private String categoryName;//分类名称
    private int sortOrder;//排序
    /**
     * Recursive. Nothing here initialises either list, so either may be null, and code that walks
     * the tree should null-check before iterating.
     */
    private List<MenuCategorySSO> childPlatformCategoryList;//子分类
    private List<PlatformMenuSSO> chilePlatformMenuList;//分类下的菜单

    public String getCategoryName() {
        return categoryName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public List<MenuCategorySSO> getChildPlatformCategoryList() {
        return childPlatformCategoryList;
    }

    public List<PlatformMenuSSO> getChilePlatformMenuList() {
        return chilePlatformMenuList;
    }
}
