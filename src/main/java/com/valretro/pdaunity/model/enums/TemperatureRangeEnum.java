/*
 * Temperature layers as code strings with display names: frozen, chilled and ambient. Each code
 * string matches its constant name.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 温层
 */
public enum TemperatureRangeEnum {

    FREEZE("FREEZE", "冷冻"),
    COLD("COLD", "冷藏"),
    NORMAL("NORMAL", "常温");

    private String value;

    private String name;

    TemperatureRangeEnum(String value, String name) {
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
