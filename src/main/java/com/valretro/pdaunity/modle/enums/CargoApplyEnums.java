/*
 * Lists the declaration statuses, each pairing a code string with a Chinese display label.
 */
package com.valretro.pdaunity.modle.enums;

public enum  CargoApplyEnums {
    APPLY_FAIL("APPLY_FAIL", "申报失败"),
    REVOKED("REVOKED", "已撤销"),
    NEXT_STATION_AUDIT("NEXT_STATION_AUDIT", "待下一站审批"),
    NEXT_STATION_RETURN("NEXT_STATION_RETURN", "下一站已打回"),
    GENERAL_AUDIT("GENERAL_AUDIT", "待总部审批"),
    GENERAL_AUDIT_PASSED("GENERAL_AUDIT_PASSED", "总部审批通过"),
    GENERAL_AUDIT_RETURN("GENERAL_AUDIT_RETURN", "总部已打回");


    /**
     * The code equals the constant's own name, so valueOf(code) finds the constant.
     */
    private String code;
    private String name;

    CargoApplyEnums(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the display label; this is a separate method from Enum.name(), which returns the
     * same text as the code.
     */
    public String getName() {
        return name;
    }
}
