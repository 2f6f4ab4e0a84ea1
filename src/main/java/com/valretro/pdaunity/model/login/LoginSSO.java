/*
 * Request for scan-code login, built through setters alone. The class has no getters, so once
 * filled, its values can be reached only as its fields.
 */
package com.valretro.pdaunity.model.login;

import java.io.Serializable;

/**
 * 扫码登录请求
 */
public class LoginSSO implements Serializable {

    private String platformCode;
    private String tenantCode;
    private String orgCode;
    private String token;
    private String deviceSn;
    private String mobile;
    /**
     * A primitive boolean defaulting to false, so the flag stays false unless
     * setIncludeUserInfo(true) is called.
     */
    private boolean includeUserInfo;//是否返回用户信息

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIncludeUserInfo(boolean includeUserInfo) {
        this.includeUserInfo = includeUserInfo;
    }
}
