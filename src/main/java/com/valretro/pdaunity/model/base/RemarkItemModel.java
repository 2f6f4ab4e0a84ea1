/*
 * Holds the text of one earlier remark in the name field, which is null until set.
 */
package com.valretro.pdaunity.model.base;

import java.io.Serializable;

/**
 * 历史备注
 */
public class RemarkItemModel implements Serializable {

    private String name;//备注内容

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
