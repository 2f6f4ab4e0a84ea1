/*
 * Lists integrated query types, each with an int code and a Chinese name.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 综合查询类型枚举类
 */
public enum IntegratedQueryTypeEnum {

    STATION(1, "分拨码"),
    PLATFORM(2, "月台码"),
    AREA(3, "库区码"),
    TRAY(4, "托盘码"),
    SUBBILL(5, "子单号"),
    RETURN(6, "回单号");

    /**
     * Codes run from 1 to 6 in declaration order, so each equals ordinal() plus 1.
     */
    private int code;

    private String name;

    IntegratedQueryTypeEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
