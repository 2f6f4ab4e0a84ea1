/*
 * Records one retention scan of a waybill, with its cause, dates, creating site and user, and the
 * result of uploading it. The upload status, message and time sit beside the scan data, so one
 * record covers both the scan and its upload. Every field is stored and returned as given, and
 * toString prints all of them for logging.
 */
package com.valretro.pdaunity.modle.remote;

import java.io.Serializable;

/**
 * 实体类
 */
public class PdaKeepStorage implements Serializable {
    /**
     * id, scanType and uploadStatus are Integer, so an unset value reads as null rather than 0.
     */
    private Integer id;            // 自增字段
    private String ewbNo;          // 运单编码
    private String scanNo;         // 扫描单号
    private Integer scanType;      // 扫描类型
    private String keepCause;      // 滞留原因
    private String keepCauseName;  // 滞留原因名称
    private String scanTime;       // 扫描时间
    private String keepDate;       // 滞留时间
    private String createOrgCode;  // 扫描网点编码
    private String createUserCode; // 扫描人编码
    private Integer uploadStatus;  // 上传状态
    private String uploadMessage;  // 上传消息
    private String uploadTime;     // 上传时间

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getScanNo() {
        return scanNo;
    }

    public void setScanNo(String scanNo) {
        this.scanNo = scanNo;
    }

    public Integer getScanType() {
        return scanType;
    }

    public void setScanType(Integer scanType) {
        this.scanType = scanType;
    }

    /**
     * Times and dates are strings; no format is checked here.
     */
    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getCreateOrgCode() {
        return createOrgCode;
    }

    public void setCreateOrgCode(String createOrgCode) {
        this.createOrgCode = createOrgCode;
    }

    public String getCreateUserCode() {
        return createUserCode;
    }

    public void setCreateUserCode(String createUserCode) {
        this.createUserCode = createUserCode;
    }

    /**
     * Upload status, message and time are set apart from the scan fields, so a caller can update
     * them after an upload without rebuilding the record.
     */
    public Integer getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(Integer uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(String uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getKeepDate() {
        return keepDate;
    }

    public void setKeepDate(String keepDate) {
        this.keepDate = keepDate;
    }

    /**
     * The cause code and cause name are set separately; nothing keeps the name matching the code.
     */
    public String getKeepCause() {
        return keepCause;
    }

    public void setKeepCause(String keepCause) {
        this.keepCause = keepCause;
    }

    public String getKeepCauseName() {
        return keepCauseName;
    }

    public void setKeepCauseName(String keepCauseName) {
        this.keepCauseName = keepCauseName;
    }

    @Override
    public String toString() {
        // Prints all thirteen fields in declaration order, strings in single quotes and the three
        // Integer fields bare. For id 5 and ewbNo A1 the text starts PdaKeepStorage{id=5,
        // ewbNo='A1', and a null string prints as 'null'.
        return "PdaKeepStorage{" +
                "id=" + id +
                ", ewbNo='" + ewbNo + '\'' +
                ", scanNo='" + scanNo + '\'' +
                ", scanType=" + scanType +
                ", keepCause='" + keepCause + '\'' +
                ", keepCauseName='" + keepCauseName + '\'' +
                ", scanTime='" + scanTime + '\'' +
                ", keepDate='" + keepDate + '\'' +
                ", createOrgCode='" + createOrgCode + '\'' +
                ", createUserCode='" + createUserCode + '\'' +
                ", uploadStatus=" + uploadStatus +
                ", uploadMessage='" + uploadMessage + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                '}';
    }
}
