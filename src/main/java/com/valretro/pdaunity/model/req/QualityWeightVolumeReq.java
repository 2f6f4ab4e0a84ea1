/*
 * Carries one weight and volume recheck declaration for a waybill: the declaring org, a declare
 * type code and name, rechecked weight, volume, pieces and settlement weight, the recorded values
 * beside them, the responsible org, a problem description, image and original file name lists,
 * goods and ratio details, a settlement weighting method code and a data source. Numeric
 * quantities are held as strings, so parsing and format are left to whoever fills or reads them.
 * source starts as PDA; every other field is null or zero until set.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

public class QualityWeightVolumeReq implements Serializable {
    private String declareOrgCode;
    private String declareOrgName;
    /**
     * The same waybill number appears in QualitySettlementWeightReq, but there weight and volume
     * are doubles while here they are strings.
     */
    private String wayBillNo;
    //申报类型编码
    private String declareTypeCode;
    //申报类型名称
    private String declareTypeName;
    //复核重量
    private String reviewWeight;
    //复核体积（立方米）
    private String reviewVol;
    //货物总件数
    private String totalPieces;
    //复核结算重量
    private String reviewSettWeight;
    //责任归属网点编码
    private String responsibleOrgCode;
    //责任归属网点名称
    private String responsibleOrgName;
    //问题描述
    private String problemDescription;
    //图片上传
    private List<String> fileList;
    //原始文件列表
    private List<String>originFileNameList ;
    //记录重量
    private String recordRealWeight;
    //记录体积
    private String recordVol ;
    //记录结算重量
    private String recordSettWeight;
    //货物体积信息
    private String goodsInfo;
    //轻抛比例
    private String weightRatio;
    //轻抛比例ID
    private String weightRatioId;
    //结算计重方式
    private int settledWeightMethod;

    //数据来源
    private String source = "PDA";


    public String getDeclareOrgCode() {
        return declareOrgCode;
    }

    public void setDeclareOrgCode(String declareOrgCode) {
        this.declareOrgCode = declareOrgCode;
    }

    public String getDeclareOrgName() {
        return declareOrgName;
    }

    public void setDeclareOrgName(String declareOrgName) {
        this.declareOrgName = declareOrgName;
    }

    public String getWayBillNo() {
        return wayBillNo;
    }

    public void setWayBillNo(String wayBillNo) {
        this.wayBillNo = wayBillNo;
    }

    public String getDeclareTypeCode() {
        return declareTypeCode;
    }

    public void setDeclareTypeCode(String declareTypeCode) {
        this.declareTypeCode = declareTypeCode;
    }

    public String getDeclareTypeName() {
        return declareTypeName;
    }

    public void setDeclareTypeName(String declareTypeName) {
        this.declareTypeName = declareTypeName;
    }

    public String getReviewWeight() {
        return reviewWeight;
    }

    /**
     * Stored as given, so "12.5" stays the string "12.5"; no unit or decimal check happens here.
     */
    public void setReviewWeight(String reviewWeight) {
        this.reviewWeight = reviewWeight;
    }

    public String getReviewVol() {
        return reviewVol;
    }

    /**
     * Volume is text as well; nothing here converts it or checks it is a number.
     */
    public void setReviewVol(String reviewVol) {
        this.reviewVol = reviewVol;
    }

    public String getTotalPieces() {
        return totalPieces;
    }

    /**
     * Piece count is a string here, unlike totalCargoCount in QualitySettlementWeightReq, which is
     * an int.
     */
    public void setTotalPieces(String totalPieces) {
        this.totalPieces = totalPieces;
    }

    public String getReviewSettWeight() {
        return reviewSettWeight;
    }

    public void setReviewSettWeight(String reviewSettWeight) {
        this.reviewSettWeight = reviewSettWeight;
    }

    public String getResponsibleOrgCode() {
        return responsibleOrgCode;
    }

    public void setResponsibleOrgCode(String responsibleOrgCode) {
        this.responsibleOrgCode = responsibleOrgCode;
    }

    public String getResponsibleOrgName() {
        return responsibleOrgName;
    }

    public void setResponsibleOrgName(String responsibleOrgName) {
        this.responsibleOrgName = responsibleOrgName;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }

    public String getSource() {
        return source;
    }

    /**
     * Replaces the PDA default; passing null clears it.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getFileList() {
        return fileList;
    }

    /**
     * Image and original name lists are separate references with no link kept between them;
     * nothing here checks that they have the same length.
     */
    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public List<String> getOriginFileNameList() {
        return originFileNameList;
    }

    public void setOriginFileNameList(List<String> originFileNameList) {
        this.originFileNameList = originFileNameList;
    }

    public String getRecordVol() {
        return recordVol;
    }

    public void setRecordVol(String recordVol) {
        this.recordVol = recordVol;
    }

    public String getRecordRealWeight() {
        return recordRealWeight;
    }

    public void setRecordRealWeight(String recordRealWeight) {
        this.recordRealWeight = recordRealWeight;
    }

    public String getRecordSettWeight() {
        return recordSettWeight;
    }

    public void setRecordSettWeight(String recordSettWeight) {
        this.recordSettWeight = recordSettWeight;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    /**
     * Goods info is one free-text string; any structure inside it is up to the caller.
     */
    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public String getWeightRatio() {
        return weightRatio;
    }

    /**
     * Ratio and its id are stored separately; setting one does not update the other.
     */
    public void setWeightRatio(String weightRatio) {
        this.weightRatio = weightRatio;
    }

    public String getWeightRatioId() {
        return weightRatioId;
    }

    public void setWeightRatioId(String weightRatioId) {
        this.weightRatioId = weightRatioId;
    }

    public int getSettledWeightMethod() {
        return settledWeightMethod;
    }

    /**
     * An unset method reads 0, the int default; this class defines no list of valid codes.
     */
    public void setSettledWeightMethod(int settledWeightMethod) {
        this.settledWeightMethod = settledWeightMethod;
    }
}
