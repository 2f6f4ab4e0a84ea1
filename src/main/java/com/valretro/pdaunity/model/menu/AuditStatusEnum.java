/*
 * Review states for waybill-change requests. Each has a string code equal to the constant name,
 * plus a Chinese display label.
 */
package com.valretro.pdaunity.model.menu;

/**
 * 改单审核状态
 */
public enum AuditStatusEnum {

    AWAIT_AUDIT("AWAIT_AUDIT", "待审核"),
    PASS_AUDIT("PASS_AUDIT", "审核通过"),
    REJECT_AUDIT("REJECT_AUDIT", "审核驳回");

    /**
     * The code matches the constant name; for example, PASS_AUDIT gives "PASS_AUDIT" from
     * getValue.
     */
    private String value;
    private String name;

    AuditStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
