/*
 * Fixed tag kinds, each pairing a code string with a display name read through getters.
 */
package com.valretro.pdaunity.model.menu;

public enum RedTagEnum {

    RED_TAG("RED_TAG", "红标件服务"),
    /**
     * The constant name and its code differ here, as for RETURN and NOTICE, so lookups must match
     * on getCode rather than name().
     */
    STORAGE_TAG("DC_LINK","仓链件"),
    BIG_BJ("BIG_BJ","大额保价件"),
    ON_TIME_ARRIVE("ON_TIME_ARRIVE","鲸准达"),
    PRODUCT_JSD("PRODUCT_JSD","鲸速达"),
    RETURN("INTERCEPT_RETURN","退件"),
    NOTICE("INTERCEPT_NOTICE","等通知放货");

    private String code;
    private String name;

    RedTagEnum(String code, String name){
        this.code = code;
        this.name = name;
    }

    /**
     * 获取 code
     * @return code
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取 name
     * @return name
     */
    public String getName() {
        return name;
    }
}
