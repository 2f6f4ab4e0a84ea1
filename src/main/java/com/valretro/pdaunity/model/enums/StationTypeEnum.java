/*
 * Station-picker data sources as int codes; only all outlets, code 1, is defined.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 站点选择数据源
 */
public enum StationTypeEnum {

    ALL_SITE(1);//全部网点

    private final int value;

    StationTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
