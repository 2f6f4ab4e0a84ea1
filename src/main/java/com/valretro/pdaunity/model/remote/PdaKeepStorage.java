/*
 * Serializable record of one keep-storage scan: the waybill and scan numbers, scan type, keep
 * cause code and name, scan time and keep date, the creating organization and user, and the
 * outcome of uploading it (status, message, time). Every date and time is a String, so nothing
 * here parses or checks formats. The Integer fields can be null, which stays distinct from any
 * numeric code. toString prints every field in one line.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

public class PdaKeepStorage implements Serializable {

    /**
     * Integer, so a record that was never given an id holds null rather than 0.
     */
    private Integer id;

    private String ewbNo;

    private String scanNo;

    /**
     * Boxed type: null here means no scan type was set, separate from any real code such as 0.
     */
    private Integer scanType;

    /**
     * The keep cause is kept as a code in keepCause and as display text in keepCauseName; the two
     * are set on their own and nothing here keeps them in step.
     */
    private String keepCause;

    private String keepCauseName;

    /**
     * Stored as given; since it is a String, ordering or comparing scan times depends on the text
     * format callers use.
     */
    private String scanTime;

    private String keepDate;

    private String createOrgCode;

    private String createUserCode;

    /**
     * Together with uploadMessage and uploadTime this describes the upload attempt; all three
     * start null, so a record not yet uploaded reads null for each.
     */
    private Integer uploadStatus;

    private String uploadMessage;

    private String uploadTime;

    /**
     * Leaves every field null.
     */
    public PdaKeepStorage() {
    }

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
        // String fields are wrapped in single quotes and Integer fields are not; a null string
        // prints as the text null inside quotes, e.g. an unset ewbNo gives ewbNo='null', while an
        // unset id gives id=null.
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
