/*
 * Temporary material types, each with a code string through getCode that equals the constant name.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 临时物资类型
 */
public enum MaterialEnum {

    TEMP_BAG("TEMP_BAG"),//临时集包
    TEMP_TRAY("TEMP_TRAY");//临时托盘

    private final String code;

    MaterialEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
