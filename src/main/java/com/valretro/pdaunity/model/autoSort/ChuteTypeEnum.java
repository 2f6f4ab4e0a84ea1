/*
 * Chute types, each pairing a text code with a display name. Only the exception chute is defined.
 */
package com.valretro.pdaunity.model.autoSort;

/**
 * 格口类型
 */
public enum ChuteTypeEnum {

    EXCEPTION("EXCEPTION", "异常格口");

    private String code;

    private String name;

    ChuteTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
