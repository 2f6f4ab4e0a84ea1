/*
 * Lists site types, each with a value, a Chinese name and a numeric code string.
 */
package com.valretro.pdaunity.model.enums;

/**
 * pda 网点类型
 */

public enum PdaSiteTypeEnum {

    ZB("ZB", "总部", "100"),
    FIR_BMS("FIR_BMS", "一级财务中心", "999"),
    SEC_BMS("SEC_BMS", "二级财务中心", "999"),
    FIR_FB("FIR_FB", "一级分拨中心", "201"),
    SEC_FB("SEC_FB", "二级分拨中心", "202"),
    FIR_SITE("FIR_SITE", "一级网点", "301"),
    SEC_SITE("SEC_SITE", "二级网点", "302"),
    JPZ("JPZ", "集配站", "900"),
    PROXY_SITE("PROXY_SITE", "代理点", "999");

    private String name;
    private String value;
    /**
     * Codes are not unique: FIR_BMS, SEC_BMS and PROXY_SITE all use 999, so a code cannot map back
     * to one type.
     */
    private String code;


    /**
     * The parameter order is value, name, code, unlike the field order.
     */
    PdaSiteTypeEnum(String value, String name, String code) {
        this.name = name;
        this.value = value;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }
}
