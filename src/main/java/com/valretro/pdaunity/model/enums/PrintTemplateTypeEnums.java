/*
 * Lists print template types, each with a Chinese name and a template value string.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 打印模板类型枚举
 */
public enum PrintTemplateTypeEnums {
    SUB("子单", "slaveEwb"),
    ONE("主单", "masterEwb"),
    RETURN("回单", "returnEwb"),
    SIGN("签收联", "signEwb"),
    DISPATCH("调度单", "dispatch"),
    SIMPLE("简易标签", "simpleLabel"),
    BAG("物资编码", "BAG"),
    REPACKAGE("打包任务码", "boxZtkyEwbTab");

    private String name;
    private String value;


    PrintTemplateTypeEnums(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so this setter changes the name seen by every
     * user of the constant for the rest of the process.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
