/*
 * Holds an employee's number, name, pinyin name, mobile, and position code and name. Every getter
 * except getEmployeeNo turns a null or empty field into an empty string, so callers can
 * concatenate or display the values without a null check.
 */
package com.valretro.pdaunity.model.employee;

import android.text.TextUtils;

import java.io.Serializable;

public class EmployeeSSO implements Serializable {

    private String employeeNo;
    private String employeeName;
    private String employeeNamePinyin;
    private String mobile;
    private String positionCode;
    private String positionName;

    /**
     * Returns the field as stored, so this can be null when no number was set.
     */
    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public String getEmployeeName() {
        // TextUtils.isEmpty is true for both null and a length of zero, and in either case the
        // getter returns an empty string.
        if (TextUtils.isEmpty(employeeName)) {
            return "";
        } else {
            return employeeName;
        }
    }

    /**
     * Setters store the value unchanged, including null; the normalising happens only on read.
     */
    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeNamePinyin() {
        if (TextUtils.isEmpty(employeeNamePinyin)) {
            return "";
        } else {
            return employeeNamePinyin;
        }
    }

    public void setEmployeeNamePinyin(String employeeNamePinyin) {
        this.employeeNamePinyin = employeeNamePinyin;
    }

    public String getMobile() {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        } else {
            return mobile;
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPositionCode() {
        if (TextUtils.isEmpty(positionCode)) {
            return "";
        } else {
            return positionCode;
        }
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getPositionName() {
        if (TextUtils.isEmpty(positionName)) {
            return "";
        } else {
            return positionName;
        }
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
