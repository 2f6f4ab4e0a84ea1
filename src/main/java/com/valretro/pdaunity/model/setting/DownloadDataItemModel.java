/*
 * Represents one selectable option in a data download list; the constructor sets title, selection
 * and code at once, and the selection flag can then be toggled through setSelect.
 */
package com.valretro.pdaunity.model.setting;

import java.io.Serializable;

/**
 * 数据下载选项
 */
public class DownloadDataItemModel implements Serializable {

    private String title; // 名称
    private boolean select; // 是否选中
    /**
     * Stored whole; this class never splits the value on commas, so any splitting is up to the
     * code that reads it.
     */
    private String code; // 下载项编码，多个用逗号分隔，如 "site,allSite"

    public DownloadDataItemModel(String title, boolean select, String code) {
        this.title = title;
        this.select = select;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
