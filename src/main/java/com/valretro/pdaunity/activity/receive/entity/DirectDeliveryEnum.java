/*
 * Maps each delivery mode to its one-letter code and a display label. getName returns the label,
 * not the constant name from Enum.name().
 */
package com.valretro.pdaunity.activity.receive.entity;

/**
 * 是否直送（送货方式）：Y 直送，N 非直送
 */
public enum DirectDeliveryEnum {

    DIRECT_DELIVERY("Y", "直送"),
    NO_DIRECT_DELIVERY("N", "非直送");

    private String value;

    private String name;

    DirectDeliveryEnum(String value, String name) {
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
