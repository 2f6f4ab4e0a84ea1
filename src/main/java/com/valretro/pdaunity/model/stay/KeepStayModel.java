/*
 * Holds one stay record for a scanned waybill: scan number, scan type and scan time, stay type
 * code and name, stay date, creating outlet and user, and upload status, message and time. Fields
 * are set and read only through plain accessors with no checks. toString joins them all into one
 * line.
 */
package com.valretro.pdaunity.model.stay;

import java.io.Serializable;

public class KeepStayModel implements Serializable{

    /**
     * 数据表id
     */
    private Integer id;


    /**
     * 运单号
     */
    private String ewbNo;
    /**
     * 扫描单号
     */
    private String scanNo;

    /**
     * 扫描类型
     */
    private Integer scanType;

    /**
     * 滞留类型编码
     */
    private String stayType;

    /**
     * 滞留类型名称
     */
    private String stayTypeName;


    /**
     * 扫描时间
     */
    private String scanTime;

    /**
     * 滞留日期
     */
    private String stayDate;


    /**
     * 创建网点编号
     */
    private String createOrgCode;

    /**
     * 扫描员工编号
     */
    private String createUserCode;

    /**
     * 上传状态
     */
    private Integer uploadStatus;

    /**
     * 上传消息
     */
    private String uploadMessage;


    /**
     * 上传时间
     */
    private String uploadTime;

    /**
     * Returns a boxed Integer, so null can mark a record whose id has not been set, where a
     * primitive would read 0.
     */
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

    /**
     * Returns a nullable Integer like id, null until set.
     */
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

    /**
     * Scan time, stay date and upload time are all plain Strings, so no date format is enforced,
     * and whatever text the setter receives comes back unchanged.
     */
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

    /**
     * Returns a nullable Integer; unboxing it into an int while it is still null throws
     * NullPointerException.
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

    /**
     * Builds the text by string concatenation, which prints a null field as the word null. String
     * fields are wrapped in single quotes and Integer fields are not, so an unset ewbNo shows as
     * ewbNo='null' and an unset id as id=null.
     */
    @Override
    public String toString() {
        // The scanNo value appears in this text under the label scanNum, so a search of the output
        // for scanNo will not find it.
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
