/*
 * Supported Bluetooth printer brands; each value string equals its constant name.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 蓝牙打印机品牌
 */
public enum PrintBrandType {

    ZHIKE("ZHIKE"),//智科
    HANYIN("HANYIN"),//汉印
    QIRUI("QIRUI");//启锐

    private final String value;

    PrintBrandType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
