/*
 * One settings menu entry with a title and an icon given by name; the icon is a string, not a
 * resource id, so this class does no lookup.
 */
package com.valretro.pdaunity.model.setting;

import java.io.Serializable;

/**
 * 系统设置菜单项
 */
public class SettingItemModel implements Serializable {

    private String title; // 菜单名称
    private String icon; // 图标（drawable 名称）

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
