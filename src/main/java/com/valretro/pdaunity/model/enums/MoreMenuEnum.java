/*
 * Lists extra menu entries, each carrying only a Chinese display label.
 */
package com.valretro.pdaunity.model.enums;

public enum MoreMenuEnum {
    TRAY_MANAGE("子单管理"),
    TRAY_UNBIND("拆托扫描"),
    CHANGE("更改装卸工"),
    BAG("包管理"),
    TEMPERATURE("温度照片"),
    MISS("漏扫查询"),
    PROBLEM("问题件上报"),
    DISPATCH("货调申请"),
    REPEAL("撤销扫描"),
    REPEAL_BIND("撤销并集托");

    /**
     * There is no separate code, so the constant name or ordinal is the only identifier.
     */
    private final String menuName;

    MoreMenuEnum(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }
}
