/*
 * Upload of an error report: the related waybill or dispatch number, the count, the responsible
 * site, a two-level error type, a remark, the attachments and the source. All are mutable strings
 * or a list.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;
import java.util.List;

/**
 * 差错上报
 */
public class QualityMistakeUpload implements Serializable {

    private String relateNo; // 关联单号（运单号或调度单号）
    /**
     * The count is a String, so it is carried as entered, and nothing here checks that it is
     * numeric or positive.
     */
    private String errorNum; // 差错件数
    private String dutySiteId; // 责任网点
    private String errorTypeOne; // 差错类型
    private String errorTypeTwo; // 差错类别
    private String applyRemark; // 申请备注
    /**
     * Holds UploadFile entries. The reference is stored as given and stays null if never set.
     */
    private List<UploadFile> fileList; // 附件
    /**
     * Free text. Nothing here fixes it to PDA, so the caller must set it.
     */
    private String source; // 来源，PDA

    public String getRelateNo() {
        return relateNo;
    }

    public void setRelateNo(String relateNo) {
        this.relateNo = relateNo;
    }

    public String getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(String errorNum) {
        this.errorNum = errorNum;
    }

    public String getDutySiteId() {
        return dutySiteId;
    }

    public void setDutySiteId(String dutySiteId) {
        this.dutySiteId = dutySiteId;
    }

    public String getErrorTypeOne() {
        return errorTypeOne;
    }

    public void setErrorTypeOne(String errorTypeOne) {
        this.errorTypeOne = errorTypeOne;
    }

    public String getErrorTypeTwo() {
        return errorTypeTwo;
    }

    public void setErrorTypeTwo(String errorTypeTwo) {
        this.errorTypeTwo = errorTypeTwo;
    }

    public String getApplyRemark() {
        return applyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        this.applyRemark = applyRemark;
    }

    public List<UploadFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<UploadFile> fileList) {
        this.fileList = fileList;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
