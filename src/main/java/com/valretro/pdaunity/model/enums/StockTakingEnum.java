/*
 * Stock-taking operation codes: 1 for a surplus booked in and 2 for a shortage booked out.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 库存盘点操作类型
 */
public enum StockTakingEnum {

    STOCK_IN(1),//盘盈（入库）
    STOCK_OUT(2);//盘亏（出库）

    private final int value;

    StockTakingEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
