/*
 * Holds the string values for the entry tag header; only base is defined.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 入口标识，设备信息返回，请求头 x-ingress-tag 携带
 */
public enum IngressTagEnum {

    BASE("base");//正式

    private final String value;

    IngressTagEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
