/*
 * Defines three product types, each with a code, a Chinese label and a dictionary code.
 */
package com.valretro.pdaunity.modle.enums;

public enum ProductType {
    PRODUCT_TYPE_SCATTERED("SCATTERED","零担","101"), PRODUCT_TYPE_SALE("SALE","特惠","102"),  PRODUCT_TYPE_RETURN("RETURN","回单","103");
    private String code;
    private String name;
    /**
     * Dictionary codes run 101 to 103 in declaration order; the code drops the PRODUCT_TYPE_
     * prefix, so valueOf("SALE") throws while valueOf("PRODUCT_TYPE_SALE") works.
     */
    private String dictCode;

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
