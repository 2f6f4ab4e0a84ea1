/*
 * Carries printing options as plain mutable fields: strings that stay null until set, a base64
 * flag that starts false, and a source that starts as "pda". No method checks values or links
 * them, and each getter returns what the matching setter last stored.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class BasePrintLabel implements Serializable {

    private String currentCode;
    /**
     * 来源
     */
    private String source = "pda";
    private String createdBy;
    private String serviceCode;
    /**
     * printerType, printerModel and templateType are free strings, and no allowed set of values is
     * enforced here.
     */
    private String printerType;
    private String printerModel;
    private String templateType;
    /**
     * Primitive boolean, so it reads false unless set; the accessor is isBase64, the form the
     * JavaBeans convention uses for boolean properties.
     */
    private boolean base64;
    // 员工手机号
    private String loginMobile;
    // 设备型号
    private String deviceModel;

    public String getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getPrinterType() {
        return printerType;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

    public boolean isBase64() {
        return base64;
    }

    public void setBase64(boolean base64) {
        this.base64 = base64;
    }

    public String getLoginMobile() {
        return loginMobile;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
