/*
 * Read-only notification message. Every field, including the serial number and creation time, is
 * kept as a string with no parsing.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;

/**
 * 通知消息
 */
public class ScheduleMessage implements Serializable {

    private String serialNumber;//序号
    private String title;//标题
    /**
     * The time stays text, so sorting by it compares characters, not dates.
     */
    private String createTime;//创建时间
    private String type;//类型

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getType() {
        return type;
    }
}
