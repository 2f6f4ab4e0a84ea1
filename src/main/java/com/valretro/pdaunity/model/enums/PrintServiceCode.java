/*
 * Print service codes, one for each kind of print: main, sub, sign-off, simple label, return and
 * repackage task code. Each value string equals its constant name.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 打印服务编码
 */
public enum PrintServiceCode {

    PDA_PRINT_MAIN("PDA_PRINT_MAIN"),//主单
    PDA_PRINT_SLAVE("PDA_PRINT_SLAVE"),//子单
    PDA_PRINT_SIGN("PDA_PRINT_SIGN"),//签收联
    PDA_PRINT_SIMPLE("PDA_PRINT_SIMPLE"),//简易标签
    PRINT_RETURN("PRINT_RETURN"),//回单
    REPACKAGE("REPACKAGE");//打包任务码

    private final String value;

    PrintServiceCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
