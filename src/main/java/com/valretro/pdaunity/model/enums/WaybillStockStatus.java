/*
 * Kinds of waybill stock item, each with a Chinese label and an int code running from 1 for ONE up
 * to 5 for SIMPLE in declaration order.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 运单库存状态枚举
 * */
public enum WaybillStockStatus {

    ONE("主单",1),
    SUB("子单",2),
    RETURN("回单",3),
    SIGN("签收联",4),
    SIMPLE("简易标签",5);

    private String name;//名称
    private int value;//code值

    private WaybillStockStatus(String strName,int iValue){
        this.name     = strName;
        this.value    = iValue;
    }

    public String getName(){
        return name;
    }
    public int getValue() {
        return value;
    }

}
