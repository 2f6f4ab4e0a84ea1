/*
 * Task photo types with string codes and display names. OTHER is the type whose remark
 * TackPicModel keeps.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 任务图片类型
 */
public enum PicTypeEnums {

    MEASURE("10", "测温图片"),
    INSULATION("20", "隔热板图片"),
    OTHER("999", "其他");

    private String code;

    private String name;

    PicTypeEnums(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
