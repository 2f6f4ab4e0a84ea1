/*
 * Records one retention scan for a waybill: the scanned number and scan type, the retention reason
 * as code and name, scan and retention dates, and the creating department and user. It also holds
 * the upload outcome as status, error text and time. Dates and times are kept as plain strings, so
 * no format is checked here. Accessors store and return values as given, and toString lists all
 * thirteen fields for logging.
 */
package com.valretro.pdaunity.modle.stay;

import java.io.Serializable;

/**
 * 滞留
 */
public class KeepStayModel implements Serializable {
    /**
     * Integer, so it is null until a value is assigned; nothing in this class generates it.
     */
    private Integer id;//自动生成id
    private String ewbNo;//运单号
    private String scanNo;//扫描号码
    private Integer scanType;//扫描类型
    /**
     * Code and name are separate fields that are not kept in step here; setting one leaves the
     * other unchanged.
     */
    private String stayType;//滞留类型编码
    private String stayTypeName;//滞留类型名称
    private String scanTime;//扫描日期
    private String stayDate;//滞留日期
    private String createOrgCode;//创建部门编码
    private String createUserCode;//创建人编码
    /**
     * Boxed status whose codes are not defined in this class; null means no status was set, which
     * is distinct from any numeric code.
     */
    private Integer uploadStatus;//上传状态
    private String uploadMessage;//上传失败异常信息
    private String uploadTime;//上传日期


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

    public String getStayType() {
        return stayType;
    }

    public void setStayType(String stayType) {
        this.stayType = stayType;
    }

    public String getStayTypeName() {
        return stayTypeName;
    }

    public void setStayTypeName(String stayTypeName) {
        this.stayTypeName = stayTypeName;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getStayDate() {
        return stayDate;
    }

    public void setStayDate(String stayDate) {
        this.stayDate = stayDate;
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

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and concatenation turns null into the word
        // null, so id 5 with no waybill gives KeepStayModel{id=5, ewbNo='null', ...}; the scanNo
        // value appears under the label scanNum, which matters when searching logs.
        return "KeepStayModel{" +
                "id=" + id +
                ", ewbNo='" + ewbNo + '\'' +
                ", scanNum='" + scanNo + '\'' +
                ", scanType=" + scanType +
                ", stayType='" + stayType + '\'' +
                ", stayTypeName='" + stayTypeName + '\'' +
                ", scanTime='" + scanTime + '\'' +
                ", stayDate='" + stayDate + '\'' +
                ", createOrgCode='" + createOrgCode + '\'' +
                ", createUserCode='" + createUserCode + '\'' +
                ", uploadStatus=" + uploadStatus +
                ", uploadMessage='" + uploadMessage + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                '}';
    }
}
