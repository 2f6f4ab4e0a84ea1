/*
 * Maps dispatch sources to their string codes; only the no-line source is defined.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 调度单任务来源
 */
public enum DispatchTypeEnum {

    NO_LINE("4");//无线路

    private final String value;

    DispatchTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
