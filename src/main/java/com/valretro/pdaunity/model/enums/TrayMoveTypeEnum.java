/*
 * Tray move directions, with 1 for in and 2 for out; no constant is defined for 0, which means
 * unspecified.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 出入库类型，0 表示未指定
 */
public enum TrayMoveTypeEnum {

    TRAY_MOVE_IN(1),//入库
    TRAY_MOVE_OUT(2);//出库

    private final int value;

    TrayMoveTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
