/*
 * Lists the steps of a quality declaration and appeal flow, each pairing a fixed int code with its
 * Chinese label; codes rise with gaps of five or ten, and no lookup from code back to constant
 * exists here.
 */
package com.valretro.pdaunity.model.enums;

public enum  QualityProcessEnum {

    /**申报*/
    DECLARE(10, "申报"),
    /**待申诉*/
    PENDING(15, "待申诉"),
    /**发起申诉*/
    APPEAL(20, "发起申诉"),
    /**申诉处理*/
    APPEAL_PROCESS(30, "申诉处理"),
    /**申诉审核*/
    APPEAL_AUDIT(40, "申诉审核"),
    /**超时自动申诉*/
    APPEAL_TIMEOUT(50, "超时自动申诉");


    private int value;
    private String name;

    QualityProcessEnum(int value, String name){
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
