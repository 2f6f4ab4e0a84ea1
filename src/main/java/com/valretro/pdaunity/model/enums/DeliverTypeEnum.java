/*
 * Lists delivery methods, each with a code string and a Chinese display name.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 派送方式
 */
public enum DeliverTypeEnum {
    DELIVER_TYPE_DELIVERY("DELIVERY", "派送"),
    DELIVER_TYPE_DELIVERY_CAR("DELIVERY_CAR", "派送专车"),
    DELIVER_TYPE_IN_STOCK_JOIN("IN_STOCK_JOIN", "送货进仓-共配"),
    DELIVER_TYPE_IN_STOCK_CAR("IN_STOCK_CAR", "送货进仓-专车"),
    DELIVER_TYPE_SITE_PICK("SITE_PICK", "网点自提"),
    DELIVER_TYPE_CENTER_PICK("CENTER_PICK", "中心自提"),
    DELIVER_TYPE_ZTO_STANDARD("ZTO_STANDARD", "中通普快"),
    DELIVER_TYPE_ZTO_PREMIUM("ZTO_PREMIUM", "中通好快");

    /**
     * Each code is the constant name without the DELIVER_TYPE_ prefix; for example,
     * DELIVER_TYPE_SITE_PICK has the code SITE_PICK, so valueOf cannot take a code directly.
     */
    private String code;

    private String name;

    DeliverTypeEnum(String code, String name) {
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
