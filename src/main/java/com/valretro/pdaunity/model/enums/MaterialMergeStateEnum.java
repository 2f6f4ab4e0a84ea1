/*
 * Lists material merge states, each with a string value and a Chinese display name.
 */
package com.valretro.pdaunity.model.enums;

public enum MaterialMergeStateEnum {

    BIND_WAYBILL("0", "可绑定运单"),
    NOT_BIND_WAYBILL("10","不可绑定运单"),
    BIND_WAYBILL_LOAD("20", "可绑定运单并一键装卸"),
    UNLOADING_CONTAINER("30", "虚拟装卸容器");

    /**
     * Values are strings such as "10", so compare them with equals, not as numbers.
     */
    private String value;
    private String name;

    private MaterialMergeStateEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
