/*
 * Describes one changed item of an amended order as a column name with its value before and after.
 * All three are strings, so values of any kind are held as text, and each stays null until it is
 * set.
 */
package com.valretro.pdaunity.model.audit;

import java.io.Serializable;

/**
 * 改单修改明细
 */
public class AmendmentAuditUpdateDetails implements Serializable {

    private String updateColumnName; // 修改项
    private String beforeValue; // 修改前
    private String afterValue; // 修改后

    public String getUpdateColumnName() {
        return updateColumnName;
    }

    public void setUpdateColumnName(String updateColumnName) {
        this.updateColumnName = updateColumnName;
    }

    public String getBeforeValue() {
        return beforeValue;
    }

    public void setBeforeValue(String beforeValue) {
        this.beforeValue = beforeValue;
    }

    public String getAfterValue() {
        return afterValue;
    }

    public void setAfterValue(String afterValue) {
        this.afterValue = afterValue;
    }
}
