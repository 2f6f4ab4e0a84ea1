/*
 * One entry in the log upload list: a log folder's title and whether it is selected, both set in
 * the constructor.
 */
package com.valretro.pdaunity.model.setting;

import java.io.Serializable;

/**
 * 日志上传列表项：一个日志目录
 */
public class OperatingRecordItemModel implements Serializable {

    private String title; // 日志目录名（日期）
    /**
     * A primitive boolean, so there is no unset state; setSelect changes it after construction.
     */
    private boolean select; // 是否选中

    public OperatingRecordItemModel(String title, boolean select) {
        this.title = title;
        this.select = select;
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
}
