/*
 * Names the entries of a "more" menu, each carrying the Chinese text shown for it.
 */
package com.valretro.pdaunity.modle.enums;

public enum MoreMenuEnum {
    CHANGE("更改装卸工"), //更改装卸工
    BAG("包管理"),// 包管理
    TEMPERATURE("温度照片"), //温度照片
    MISS("漏扫查询"), //漏扫查询
    PROBLEM("问题件上报");//问题件上报


    /**
     * Label text only; values() returns the entries in declaration order, CHANGE first.
     */
    private final String menuName;

    MoreMenuEnum(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }
}
