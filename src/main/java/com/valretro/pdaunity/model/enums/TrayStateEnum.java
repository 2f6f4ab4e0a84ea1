/*
 * Tray states with int codes 0 to 5 and display names, from disabled through in use to scrapped.
 * The name field is private, so getStateName is the way to reach it.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 物资（托盘）状态
 */
public enum TrayStateEnum {

    DISABLE(0, "已停用"),
    UNUSED(1, "未使用"),
    IN_USE(2, "使用中"),
    TURING(3, "处理中"),
    FINISH(4, "已完成"),
    SCRAPPING(5, "已报废");

    private int value;

    private String name;

    TrayStateEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * 状态值对应的名称，未知状态返回空字符串
     */
    public static String getStateName(int value) {
        // Linear scan over values(). The codes are unique, so at most one state matches; for
        // example, 2 returns the IN_USE name.
        for (TrayStateEnum state : values()) {
            if (state.value == value) {
                return state.name;
            }
        }
        return "";
    }
}
