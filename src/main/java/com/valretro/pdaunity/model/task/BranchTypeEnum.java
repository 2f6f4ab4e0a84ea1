/*
 * Maps each branch type to a two-digit string code, from "10" to "50", and a Chinese display
 * label.
 */
package com.valretro.pdaunity.model.task;

public enum BranchTypeEnum {
    DELIVERY("10", "交货"),
    PICKING("20", "提货"),
    CENTER_SELF_PICKING("30", "中心自提"),
    SITE_SELF_PICKING("40", "网点自提"),
    SENG_CARGO_IN_STORAGE("50", "送货入仓"),
    ;

    private String value;

    private String name;

    BranchTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the label field, which differs from Enum.name(): for PICKING, getName gives "提货"
     * while name() gives "PICKING".
     */
    public String getName() {
        return name;
    }
}
