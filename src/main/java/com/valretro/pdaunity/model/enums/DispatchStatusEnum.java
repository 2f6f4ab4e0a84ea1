/*
 * Lists dispatch stages, each with a two-digit status string.
 */
package com.valretro.pdaunity.model.enums;

public enum DispatchStatusEnum {

    PREPARE("20"),//待装车
    LOADING("25"),//装车中
    LOAD_FINISH("30"),//装车完成
    SEAL_START("35"),//封签发车
    DRIVER_START("40"),//车辆发车
    DRIVER_ARRIVE("45"),//车辆到车
    SEAL_ARRIVE("50"),//封签到车
    UNLOADING("55"),//卸车中
    UNLOAD_FINISH("60");//卸车完成

    /**
     * Values rise by 5 from 20 to 60 in declaration order. Because they are strings, they sort
     * correctly only while all of them stay two digits.
     */
    private final String value;

    private DispatchStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
