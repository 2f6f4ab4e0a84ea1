/*
 * Offline loading photo categories with int codes 1 to 5, from the pre-cooled compartment through
 * to cargo temperature.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 离线装卸车照片类型
 */
public enum TakePictureEnum {

    PRE_COOL(1),//预冷车厢
    EMPTY_CARR(2),//空车厢
    CARR_TEMP(3),//车内温度
    TEMP_PLATE(4),//温度板
    CARR_CARGO(5);//货物温度

    private final int value;

    TakePictureEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
