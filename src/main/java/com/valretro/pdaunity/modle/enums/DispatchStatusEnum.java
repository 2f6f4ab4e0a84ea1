/*
 * Maps each dispatch stage, from waiting to load through unload finished, to a two-digit status
 * string.
 */
package com.valretro.pdaunity.modle.enums;

public enum DispatchStatusEnum {
    PREPARE("20"), //"待装车";
    LOADING("25"), //"装车中";
    LOAD_FINISH("30"),// "装车完结";
    SEAL_START("35"),// "已扫封车发车";
    DRIVER_START("40"), //司机操作发车
    DRIVER_ARRIVE("45"),//司机操作到达
    SEAL_ARRIVE("50"), //"已扫封车到达";
    UNLOADING("55"),// "卸车中";
    UNLOAD_FINISH("60");// "卸车完结";


    /**
     * Values rise by 5 in declaration order, e.g. LOADING "25" then LOAD_FINISH "30".
     */
    private final String value;

    DispatchStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
