/*
 * Describes one error record through three stages, apply, appeal and handle, each with its own
 * person code, site id and name, time and remark, plus an attachment list for the first two. Every
 * time is kept twice, as a long timestamp and as a display string, and the two forms are set
 * independently, so nothing here keeps them consistent. Category is stored at two levels, each as
 * a code plus a name. The class only stores and returns values, and status is a bare int with no
 * constants or checks here.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;
import java.util.List;

/**
 * 差错详情
 */
public class QualityMistakeDetails implements Serializable {

    /**
     * 差错id
     */
    private String id;

    /**
     * 申请时间时间戳
     */
    private long applyTime;

    /**
     * 申诉时间时间戳
     */
    private long appealTime;

    /**
     * 处理时间时间戳
     */
    private long handleTime;

    /**
     * 申请时间
     */
    private String applyTimeStr;

    /**
     * 差错单号
     */
    private String errorNo;

    /**
     * 关联单号
     */
    private String relateNo;

    /**
     * 一级错误分类
     */
    private String errorTypeOne;

    /**
     * 一级错误分类名称
     */
    private String errorTypeOneName;

    /**
     * 二级错误分类
     */
    private String errorTypeTwo;

    /**
     * 二级错误分类名称
     */
    private String errorTypeTwoName;

    /**
     * 备注
     */
    private String typeConfigRemark;

    /**
     * 标准
     */
    private String standard;

    /**
     * 差错数
     */
    private String errorNum;

    /**
     * 申请人code
     */
    private String applyBy;

    /**
     * 申请编号
     */
    private String applyNo;

    /**
     * 申请网点id
     */
    private String applySiteId;

    /**
     * 申请网点
     */
    private String applySiteName;

    /**
     * 责任点id
     */
    private String dutySiteId;

    /**
     * 责任点
     */
    private String dutySiteName;

    /**
     * 申请说明
     */
    private String applyRemark;

    /**
     * 附件
     */
    private List<UploadFile> applyFileInfoList;

    /**
     * 申诉人code
     */
    private String appealBy;

    /**
     * 申诉网点id
     */
    private String appealSiteId;

    /**
     * 申诉网点
     */
    private String appealSiteName;

    /**
     * 申诉时间
     */
    private String appealTimeStr;

    /**
     * 申诉说明
     */
    private String appealRemark;

    /**
     * 申诉附件
     */
    private List<UploadFile> appealFileInfoList;

    /**
     * 处理人code
     */
    private String handleBy;

    /**
     * 处理时间
     */
    private String handleTimeStr;

    /**
     * 处理备注
     */
    private String handleRemark;


    /**
     * 处理网点id
     */
    private String handleSiteId;

    /**
     * 处理网点
     */
    private String handleSiteName;

    /**
     * 状态
     */
    private int status;


    /**
     * Id is text, and no check forbids null or duplicates across records.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Primitive long, so a record whose apply time was never set returns 0, not null, and 0 cannot
     * be told apart from an explicit 0 timestamp.
     */
    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    /**
     * Sets the appeal timestamp; its getter sits near the end of the class, and appealTimeStr is
     * not updated by this call.
     */
    public void setAppealTime(long appealTime) {
        this.appealTime = appealTime;
    }

    /**
     * Same for handle time: getHandleTime is further down, and handleTimeStr must be set
     * separately.
     */
    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public String getApplyTimeStr() {
        return applyTimeStr;
    }

    /**
     * The string form is independent of applyTime; setting one leaves the other unchanged.
     */
    public void setApplyTimeStr(String applyTimeStr) {
        this.applyTimeStr = applyTimeStr;
    }

    public String getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(String errorNo) {
        this.errorNo = errorNo;
    }

    public String getRelateNo() {
        return relateNo;
    }

    public void setRelateNo(String relateNo) {
        this.relateNo = relateNo;
    }

    public String getErrorTypeOne() {
        return errorTypeOne;
    }

    /**
     * First-level category code; its display name is in errorTypeOneName and nothing here checks
     * that the two match.
     */
    public void setErrorTypeOne(String errorTypeOne) {
        this.errorTypeOne = errorTypeOne;
    }

    public String getErrorTypeOneName() {
        return errorTypeOneName;
    }

    public void setErrorTypeOneName(String errorTypeOneName) {
        this.errorTypeOneName = errorTypeOneName;
    }

    public String getErrorTypeTwo() {
        return errorTypeTwo;
    }

    /**
     * Second-level code, paired with errorTypeTwoName the same way; no link to the first level is
     * enforced.
     */
    public void setErrorTypeTwo(String errorTypeTwo) {
        this.errorTypeTwo = errorTypeTwo;
    }

    public String getErrorTypeTwoName() {
        return errorTypeTwoName;
    }

    public void setErrorTypeTwoName(String errorTypeTwoName) {
        this.errorTypeTwoName = errorTypeTwoName;
    }

    public String getTypeConfigRemark() {
        return typeConfigRemark;
    }

    public void setTypeConfigRemark(String typeConfigRemark) {
        this.typeConfigRemark = typeConfigRemark;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getErrorNum() {
        return errorNum;
    }

    /**
     * Count is held as a String, so it may be empty or non-numeric; parse it before arithmetic.
     */
    public void setErrorNum(String errorNum) {
        this.errorNum = errorNum;
    }

    public String getApplyBy() {
        return applyBy;
    }

    public void setApplyBy(String applyBy) {
        this.applyBy = applyBy;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getApplySiteId() {
        return applySiteId;
    }

    public void setApplySiteId(String applySiteId) {
        this.applySiteId = applySiteId;
    }

    public String getApplySiteName() {
        return applySiteName;
    }

    public void setApplySiteName(String applySiteName) {
        this.applySiteName = applySiteName;
    }

    public String getDutySiteId() {
        return dutySiteId;
    }

    public void setDutySiteId(String dutySiteId) {
        this.dutySiteId = dutySiteId;
    }

    public String getDutySiteName() {
        return dutySiteName;
    }

    public void setDutySiteName(String dutySiteName) {
        this.dutySiteName = dutySiteName;
    }

    public String getApplyRemark() {
        return applyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        this.applyRemark = applyRemark;
    }

    /**
     * Returns the stored list itself, so adding or removing files through it changes this record;
     * null if never set.
     */
    public List<UploadFile> getApplyFileInfoList() {
        return applyFileInfoList;
    }

    /**
     * Keeps the caller's list reference; later changes by the caller show up here, which matters
     * if the record is serialized or shared.
     */
    public void setApplyFileInfoList(List<UploadFile> applyFileInfoList) {
        this.applyFileInfoList = applyFileInfoList;
    }

    public String getAppealBy() {
        return appealBy;
    }

    public void setAppealBy(String appealBy) {
        this.appealBy = appealBy;
    }

    public String getAppealSiteId() {
        return appealSiteId;
    }

    public void setAppealSiteId(String appealSiteId) {
        this.appealSiteId = appealSiteId;
    }

    public String getAppealSiteName() {
        return appealSiteName;
    }

    public void setAppealSiteName(String appealSiteName) {
        this.appealSiteName = appealSiteName;
    }

    public String getAppealTimeStr() {
        return appealTimeStr;
    }

    public void setAppealTimeStr(String appealTimeStr) {
        this.appealTimeStr = appealTimeStr;
    }

    public String getAppealRemark() {
        return appealRemark;
    }

    public void setAppealRemark(String appealRemark) {
        this.appealRemark = appealRemark;
    }

    /**
     * Appeal attachments are a separate list from apply attachments; both hold UploadFile elements
     * and neither is copied.
     */
    public List<UploadFile> getAppealFileInfoList() {
        return appealFileInfoList;
    }

    public void setAppealFileInfoList(List<UploadFile> appealFileInfoList) {
        this.appealFileInfoList = appealFileInfoList;
    }

    public String getHandleBy() {
        return handleBy;
    }

    public void setHandleBy(String handleBy) {
        this.handleBy = handleBy;
    }

    public String getHandleTimeStr() {
        return handleTimeStr;
    }

    public void setHandleTimeStr(String handleTimeStr) {
        this.handleTimeStr = handleTimeStr;
    }

    public String getHandleRemark() {
        return handleRemark;
    }

    public void setHandleRemark(String handleRemark) {
        this.handleRemark = handleRemark;
    }

    /**
     * Getter for the value set by setAppealTime; returns 0 when no appeal time was set.
     */
    public long getAppealTime() {
        return appealTime;
    }

    /**
     * Getter for setHandleTime's value; 0 when unset, independent of handleTimeStr.
     */
    public long getHandleTime() {
        return handleTime;
    }

    public String getHandleSiteId() {
        return handleSiteId;
    }

    /**
     * Handle site id and name are set by separate calls, so a record can hold one without the
     * other.
     */
    public void setHandleSiteId(String handleSiteId) {
        this.handleSiteId = handleSiteId;
    }

    public String getHandleSiteName() {
        return handleSiteName;
    }

    public void setHandleSiteName(String handleSiteName) {
        this.handleSiteName = handleSiteName;
    }

    /**
     * Primitive int, 0 when never set; no constants or range checks for its values exist in this
     * class.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int, including negatives.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
