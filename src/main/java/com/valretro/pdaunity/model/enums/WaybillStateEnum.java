/*
 * Document types for waybills. Only SUB exists, and its getValue is 2, not its ordinal 0.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 单据类型
 */
public enum WaybillStateEnum {

    SUB(2);//子单

    private final int value;

    WaybillStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
