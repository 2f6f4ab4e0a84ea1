/*
 * Serializable record for one employee, holding name, login mobile, pinyin name, position,
 * employee number and several integer codes, plus a selection flag. Five of the string getters
 * (mobile, pinyin, position code and name, employee number) turn a stored null into an empty
 * string. name and userName come back exactly as stored. The three int fields read 0 and
 * selectStatus reads false until they are set.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/** 人员表 */
public class PdaEmployee implements Serializable {

    /**
     * getName and getUserName do no null substitution, so callers of these two must still handle
     * null.
     */
    private String name;
    private String userName;
    private String loginMobile;
    private String namePinYin;
    private String positionCode;
    private String positionName;
    private String employeeNo;
    /**
     * Primitive int fields: an employee built without these values reports 0 for each, not null.
     */
    private int employeeGroup;
    private int loginType;
    private int moveStatus;
    /**
     * Not part of any getter's null handling; it defaults to false and only changes through
     * setSelectStatus.
     */
    private boolean selectStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginMobile() {
        // Gives "" in place of null so the value can be shown or compared without a null check;
        // the field itself still holds null, so a later setter call is the only thing that changes
        // it.
        return loginMobile == null ? "" : loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getNamePinYin() {
        // Same null-to-empty rule as getLoginMobile; a pinyin name that was never set yields "".
        return namePinYin == null ? "" : namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getPositionCode() {
        return positionCode == null ? "" : positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getPositionName() {
        return positionName == null ? "" : positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getEmployeeNo() {
        return employeeNo == null ? "" : employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public int getEmployeeGroup() {
        return employeeGroup;
    }

    public void setEmployeeGroup(int employeeGroup) {
        this.employeeGroup = employeeGroup;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getMoveStatus() {
        return moveStatus;
    }

    public void setMoveStatus(int moveStatus) {
        this.moveStatus = moveStatus;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }
}
