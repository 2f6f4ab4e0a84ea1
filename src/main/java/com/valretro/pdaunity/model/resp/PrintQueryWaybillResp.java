/*
 * Holds one waybill returned by a print query: its main, return and sub-waybill numbers, product
 * type, waybill time, and the sending and receiving sites, each given together with the site it
 * belongs to. It is a plain bean with a getter and setter for every field and no logic, so any
 * rule about which fields are filled comes from the code that builds it.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 打印查询运单结果（打印回传时随 PrintLabelRecordReq 一起上传）
 */
public class PrintQueryWaybillResp implements Serializable {

    private String waybillNo; // 运单号
    private String returnWaybillNo; // 回单号
    /**
     * Null until set; there is no default empty list, so code that iterates it must check for null
     * first.
     */
    private List<String> subWaybillNos; // 子单号集合
    private String productTypeCode; // 产品类型编码
    /**
     * A plain string; no parsing or format check happens in this class.
     */
    private String waybillTime; // 运单时间
    private String sendOrgCode; // 寄件网点编码
    private String sendOrgName; // 寄件网点名称
    /**
     * Each side keeps two levels, the site itself and the site it belongs to, as separate code and
     * name fields; nothing here keeps the code and name of one level consistent.
     */
    private String sendBelongOrgCode; // 寄件所属网点编码
    private String sendBelongOrgName; // 寄件所属网点名称
    private String dispatchOrgCode; // 收件网点编码
    private String dispatchOrgName; // 收件网点名称
    private String dispatchBelongOrgCode; // 收件所属网点编码
    private String dispatchBelongOrgName; // 收件所属网点名称
    /**
     * A primitive int, so a new object starts at 0; no method in this class increments it, it
     * changes only through setCommitCount.
     */
    private int commitCount; // 提交次数

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getReturnWaybillNo() {
        return returnWaybillNo;
    }

    public void setReturnWaybillNo(String returnWaybillNo) {
        this.returnWaybillNo = returnWaybillNo;
    }

    public List<String> getSubWaybillNos() {
        return subWaybillNos;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen through
     * getSubWaybillNos.
     */
    public void setSubWaybillNos(List<String> subWaybillNos) {
        this.subWaybillNos = subWaybillNos;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getWaybillTime() {
        return waybillTime;
    }

    public void setWaybillTime(String waybillTime) {
        this.waybillTime = waybillTime;
    }

    public String getSendOrgCode() {
        return sendOrgCode;
    }

    public void setSendOrgCode(String sendOrgCode) {
        this.sendOrgCode = sendOrgCode;
    }

    public String getSendOrgName() {
        return sendOrgName;
    }

    public void setSendOrgName(String sendOrgName) {
        this.sendOrgName = sendOrgName;
    }

    public String getSendBelongOrgCode() {
        return sendBelongOrgCode;
    }

    public void setSendBelongOrgCode(String sendBelongOrgCode) {
        this.sendBelongOrgCode = sendBelongOrgCode;
    }

    public String getSendBelongOrgName() {
        return sendBelongOrgName;
    }

    public void setSendBelongOrgName(String sendBelongOrgName) {
        this.sendBelongOrgName = sendBelongOrgName;
    }

    public String getDispatchOrgCode() {
        return dispatchOrgCode;
    }

    public void setDispatchOrgCode(String dispatchOrgCode) {
        this.dispatchOrgCode = dispatchOrgCode;
    }

    public String getDispatchOrgName() {
        return dispatchOrgName;
    }

    public void setDispatchOrgName(String dispatchOrgName) {
        this.dispatchOrgName = dispatchOrgName;
    }

    public String getDispatchBelongOrgCode() {
        return dispatchBelongOrgCode;
    }

    public void setDispatchBelongOrgCode(String dispatchBelongOrgCode) {
        this.dispatchBelongOrgCode = dispatchBelongOrgCode;
    }

    public String getDispatchBelongOrgName() {
        return dispatchBelongOrgName;
    }

    public void setDispatchBelongOrgName(String dispatchBelongOrgName) {
        this.dispatchBelongOrgName = dispatchBelongOrgName;
    }

    public int getCommitCount() {
        return commitCount;
    }

    public void setCommitCount(int commitCount) {
        this.commitCount = commitCount;
    }
}
