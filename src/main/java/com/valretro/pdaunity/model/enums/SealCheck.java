/*
 * Seal check outcomes with int codes 1 to 3 and display names: normal, lost and damaged.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 封签核对结果
 */
public enum SealCheck {

    NORMAL(1, "正常"),
    LOSE(2, "遗失"),
    WORN(3, "破损");

    private int value;

    private String name;

    SealCheck(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
