package com.valretro.pdaunity.model.enums;

/**
 * 产品类型
 */
public enum ProductType {
    PRODUCT_TYPE_SCATTERED("SCATTERED", "零担", "101"),
    PRODUCT_TYPE_SALE("SALE", "特惠", "102"),
    PRODUCT_TYPE_RETURN("RETURN", "回单", "103"),
    PRODUCT_TYPE_SMALL("SMALL", "小网", ""),
    PRODUCT_TYPE_MARKET("MARKET", "市场件", "105"),
    PRODUCT_TYPE_DC_MAINLINE("DC_MAINLINE", "仓链干线", ""),
    PRODUCT_TYPE_SMALL_PACKAGE("SMALL_PACKAGE", "冷链小件", ""),
    PRODUCT_TYPE_COLD_CHAIN("VALRETRO_EXPRESS", "冷链快递", ""),
    PRODUCT_TYPE_JXB("PRODUCT_JXB", "鲸小包", "");
    private String code;

    private String name;

    private String dictCode;

    /**
     * The code can differ from the constant name; for example, PRODUCT_TYPE_COLD_CHAIN has the
     * code "VALRETRO_EXPRESS". Several constants have an empty dictCode, so dictCode cannot be used
     * to find every product type.
     */
    ProductType(String code, String name, String dictCode) {
        this.code = code;
        this.name = name;
        this.dictCode = dictCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDictCode() {
        return dictCode;
    }
}
