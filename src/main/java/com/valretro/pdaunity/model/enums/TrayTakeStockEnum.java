/*
 * Status codes for tray stock-take plans, each holding a fixed integer read through getValue.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 托盘盘点计划状态
 */
public enum TrayTakeStockEnum {

    /**
     * getValue returns 2 here, while ordinal() would return 0, so compare against getValue.
     */
    FINISH_TAKE(2);//盘点完成

    private final int value;

    TrayTakeStockEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
