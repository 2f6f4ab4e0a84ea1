/*
 * States a quality record can be in, each with an int code and a Chinese label; the codes skip 40,
 * so ordinal() or code arithmetic cannot stand in for getValue().
 */
package com.valretro.pdaunity.model.enums;

public enum  QualityStateEnum {
    /**已申报*/
    HAVE_DECLARE(10, "已申报"),
    /**未申诉待处理*/
    NO_APPLEAL_NO_HANDLE(20, "未申诉待处理"),
    /**已申诉待处理*/
    HAVE_APPLEAL_NO_HANDLE(30, "已申诉待处理"),
    /**不受理*/
    REFUSE(50, "不受理"),
    /**已处理*/
    HAVE_HANDLE(60, "已处理");

    private int value;
    private String name;

    QualityStateEnum(int value, String name){
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }


    public String getName() {
        return name;
    }
}
