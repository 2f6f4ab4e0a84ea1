/*
 * Read-only login account data: token, mobile number, employee number and name, and password, all
 * strings.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 登录账号信息
 */
public class LoginAccount implements Serializable {

    private String token;//访问令牌
    private String mobile;//手机号
    private String employeeNo;//员工编号
    private String employeeName;//员工姓名
    /**
     * An ordinary String field with no setter, so this object offers no way to clear the password
     * once filled.
     */
    private String password;//密码

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getPassword() {
        return password;
    }
}
