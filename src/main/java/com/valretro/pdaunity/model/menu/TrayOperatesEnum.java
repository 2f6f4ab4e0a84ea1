/*
 * Choices for whether a tray query computes the next stop. The string value equals the constant
 * name and is what QueryTrayInfoPageReq.operates holds.
 */
package com.valretro.pdaunity.model.menu;

/**
 * 托盘查询时是否计算下一站
 */
public enum TrayOperatesEnum {

    CALCULATE_NEXT_ORG("CALCULATE_NEXT_ORG"),//计算下一站
    NOT_CALCULATE_NEXT_ORG("NOT_CALCULATE_NEXT_ORG");//不计算下一站

    private final String value;

    TrayOperatesEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
