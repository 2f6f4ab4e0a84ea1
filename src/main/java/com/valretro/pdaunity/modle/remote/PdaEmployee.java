/*
 * Describes one employee linked to a site, with identity, position and group fields plus a
 * selection flag for lists. Five text getters turn a null field into an empty string. name and
 * userName return null as stored, so only those two need null checks by callers.
 */
package com.valretro.pdaunity.modle.remote;

import java.io.Serializable;

/**
 * 站点员工(员工网点映射表)
 */
public class PdaEmployee implements Serializable {

    /**
     * 员工姓名
     */
    private String name;

    /**
     * 业务系统账号
     */
    private String userName;

    /**
     * 登录手机
     */
    private String loginMobile;

    /**
     * 员工姓名拼音首字母
     */
    private String namePinYin;

    /**
     * 岗位代码
     */
    private String positionCode;

    /**
     * 岗位名称
     */
    private String positionName;

    /**
     * 员工编号
     */
    private String employeeNo;

    /**
     * 人员群类别
     */
    private int employeeGroup;

    /**
     * 人员类型
     */
    private int loginType;

    /**
     * An int with no meaning defined here; it starts at 0 and is only stored and returned.
     */
    private int moveStatus;

    //当前员工是否选中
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

    /**
     * Returns an empty string instead of null, so display or search over the mobile never sees
     * null; the field itself still holds null.
     */
    public String getLoginMobile() {
        return loginMobile == null ? "" : loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getNamePinYin() {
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

    /**
     * Group and login type are ints that start at 0 until set.
     */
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

    /**
     * Starts false; a list can toggle it without affecting the other fields.
     */
    public boolean isSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }
}
