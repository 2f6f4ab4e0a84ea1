/*
 * Transport modes for loading trays. Each constant holds a string equal to its own name, and
 * getValue returns it.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 托盘装车运输方式
 */
public enum TrayTransportationEnum {

    WITH_TRAY("WITH_TRAY"),//带托运输
    NO_TRAY("NO_TRAY");//无托运输

    private final String value;

    TrayTransportationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
