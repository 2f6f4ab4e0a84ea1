/*
 * Holds the summary of one weight and volume declaration: flow and appeal status, declaring and
 * responsible sites, declaring user, type and goods, plus its picture list and a list of
 * QualityWeightVolumeRecord steps. All values are text or lists stored by reference, and no method
 * derives one field from another.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;
import java.util.List;

public class QualityWeightVolumeDetails implements Serializable {

	/**
	 * 流程处理节点
	 */
	private String flowStatus;

	/**
	 * 流程状态名称
	 */
	private String flowStatusName;

	/**
	 * 申诉状态
	 */
	private String appealStatus;

	/**
	 * 申报网点名称
	 */
	private String declareOrgName;

	/**
	 * 申报网点code
	 */
	private String declareOrgCode;

	/**
	 * 申报图片
	 */
	private List<WeightVolumeImageFile> declareFileList;

	/**
	 * 流程明细
	 */
	private List<QualityWeightVolumeRecord> processLogVO;

	/**
	 * 申诉时间
	 */
	private String appealDateTime;

	/**
	 * 责任网点code
	 */
	private String responsibleOrgCode;

	/**
	 * 责任网点name
	 */
	private String responsibleOrgName;

	/**
	 * 货品信息
	 */
	private String goodsInfo;

	/**
	 * 申报人id
	 */
	private String declareUserId;

	/**
	 * 申报人name
	 */
	private String declareUserName;


	/**
	 * 申报时间
	 */
	private String createTime;

	/**
	 * 申报类型code
	 */
	private String declareTypeCode;

	/**
	 * 申报类型name
	 */
	private String declareTypeName;

	/**
	 * Piece count kept as a String with no numeric check; separate from each record's
	 * reviewTotalPieces.
	 */
	private String totalPieces;

	/**
	 * Volume at the summary level; the records in processLogVO carry their own reviewVol, and
	 * nothing here copies or compares them.
	 */
	private String reviewVol;

	/**
	 * Weight as text; like reviewVol it is set directly, not taken from any record.
	 */
	private String reviewWeight;

	public String getReviewWeight() {
		return reviewWeight;
	}

	public void setReviewWeight(String reviewWeight) {
		this.reviewWeight = reviewWeight;
	}

	public String getReviewVol() {
		return reviewVol;
	}

	public void setReviewVol(String reviewVol) {
		this.reviewVol = reviewVol;
	}

	public String getTotalPieces() {
		return totalPieces;
	}

	public void setTotalPieces(String totalPieces) {
		this.totalPieces = totalPieces;
	}

	public String getDeclareTypeName() {
		return declareTypeName;
	}

	public void setDeclareTypeName(String declareTypeName) {
		this.declareTypeName = declareTypeName;
	}

	public String getDeclareTypeCode() {
		return declareTypeCode;
	}

	public void setDeclareTypeCode(String declareTypeCode) {
		this.declareTypeCode = declareTypeCode;
	}

	/**
	 * Held as a String, so no date parsing or format check happens here.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeclareUserName() {
		return declareUserName;
	}

	public void setDeclareUserName(String declareUserName) {
		this.declareUserName = declareUserName;
	}

	public String getDeclareUserId() {
		return declareUserId;
	}

	public void setDeclareUserId(String declareUserId) {
		this.declareUserId = declareUserId;
	}

	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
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

	public String getAppealDateTime() {
		return appealDateTime;
	}

	public void setAppealDateTime(String appealDateTime) {
		this.appealDateTime = appealDateTime;
	}

	/**
	 * Returns the stored list of process steps itself; the order is whatever the setter received,
	 * as nothing sorts it by processDateTime.
	 */
	public List<QualityWeightVolumeRecord> getProcessLogVO() {
		return processLogVO;
	}

	/**
	 * Stores the caller's list without copying; null is accepted and getProcessLogVO then returns
	 * null.
	 */
	public void setProcessLogVO(List<QualityWeightVolumeRecord> processLogVO) {
		this.processLogVO = processLogVO;
	}

	/**
	 * Returns the picture list by reference; each WeightVolumeImageFile pairs a URL with a file
	 * name.
	 */
	public List<WeightVolumeImageFile> getDeclareFileList() {
		return declareFileList;
	}

	public void setDeclareFileList(List<WeightVolumeImageFile> declareFileList) {
		this.declareFileList = declareFileList;
	}

	public String getDeclareOrgName() {
		return declareOrgName;
	}

	public void setDeclareOrgName(String declareOrgName) {
		this.declareOrgName = declareOrgName;
	}

	public String getDeclareOrgCode() {
		return declareOrgCode;
	}

	public void setDeclareOrgCode(String declareOrgCode) {
		this.declareOrgCode = declareOrgCode;
	}

	/**
	 * appealStatus and flowStatus are both free strings set separately, so no transition rule
	 * between them is checked.
	 */
	public String getAppealStatus() {
		return appealStatus;
	}

	public void setAppealStatus(String appealStatus) {
		this.appealStatus = appealStatus;
	}

	/**
	 * The name is stored beside flowStatus rather than looked up from it, so the two can disagree.
	 */
	public String getFlowStatusName() {
		return flowStatusName;
	}

	public void setFlowStatusName(String flowStatusName) {
		this.flowStatusName = flowStatusName;
	}

	public String getFlowStatus() {
		return flowStatus;
	}

	public void setFlowStatus(String flowStatus) {
		this.flowStatus = flowStatus;
	}

}
