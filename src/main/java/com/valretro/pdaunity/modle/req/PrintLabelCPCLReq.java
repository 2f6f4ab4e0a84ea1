/*
 * Mutable request bean for a CPCL label print. It carries a list of ewbNo detail strings, printer
 * type and model, template type, service code, creator, a source tag, a base64 flag and a list of
 * DispatchResp records. Every property is a plain getter/setter pair with no validation or derived
 * values, so each field holds exactly what the caller last set.
 */
package com.valretro.pdaunity.modle.req;

import com.valretro.pdaunity.modle.resp.DispatchResp;

import java.util.List;

/**
 * @desc cpcl打印请求实体类
 */
public class PrintLabelCPCLReq {
    private List<String> ewbNoDetailList;
    private String currentCode;
    private String printerType;
    private String printerModel;
    private String serviceCode;
    private String createdBy;
    private String templateType;
    /**
     * Starts as "pda" on every new instance; setSource replaces it with any value, including null,
     * so only callers from another source need to set it.
     */
    private String source="pda";
    /**
     * Primitive flag, so a request that never sets it reads false rather than null; isBase64
     * follows the JavaBean boolean getter form.
     */
    private boolean base64;
    private List<DispatchResp> dispatchPrintInfoDTOList;

    public List<String> getEwbNoDetailList() {
        return ewbNoDetailList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here; the same holds
     * for setDispatchPrintInfoDTOList.
     */
    public void setEwbNoDetailList(List<String> ewbNoDetailList) {
        this.ewbNoDetailList = ewbNoDetailList;
    }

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

    public List<DispatchResp> getDispatchPrintInfoDTOList() {
        return dispatchPrintInfoDTOList;
    }

    public void setDispatchPrintInfoDTOList(List<DispatchResp> dispatchPrintInfoDTOList) {
        this.dispatchPrintInfoDTOList = dispatchPrintInfoDTOList;
    }
}
