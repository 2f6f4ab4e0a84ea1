/*
 * Describes one step in a weight and volume review log: node, time, site, person and remark, the
 * reviewed volume, weight, billing weight and piece count, two code-name-amount triples, an action
 * string and a list of pictures. Every value is text, so numbers and times are not parsed or
 * checked here.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;
import java.util.List;

/**
 * Instances sit in QualityWeightVolumeDetails.processLogVO; nothing in this class refers back to
 * that parent.
 */
public class QualityWeightVolumeRecord implements Serializable {

	/**
	 * 流程节点
	 */
	private String processNode;

	/**
	 * 流程时间
	 */
	private String processDateTime;

	/**
	 * 流程网点code
	 */
	private String processSiteCode;

	/**
	 * 流程网点名称
	 */
	private String processSiteName;

	/**
	 * 处理人
	 */
	private String processPeople;

	/**
	 * 处理结果
	 */
	private String processRemark;

	/**
	 * 复核体积
	 */
	private String reviewVol;

	/**
	 * 复核重量
	 */
	private String reviewWeight;

	/**
	 * 计费重量
	 */
	private String reviewSettWeight;

	/**
	 * 件数
	 */
	private String reviewTotalPieces;


	/**
	 * 组织
	 */
	private String processInfoResponsibleCode;

	/**
	 * 组织
	 */
	private String processInfoResponsibleName;

	/**
	 * 组织
	 */
	private String processInfoResponsibleAmount;

	/**
	 * 处理人
	 */
	private String processInfoRewardCode;


	/**
	 * 处理人
	 */
	private String processInfoRewardName;


	/**
	 * 处理人
	 */
	private String processInfoRewardAmount;

	/**
	 * Action stored as a plain String with no set of allowed values in this class.
	 */
	private String processAction;

	/**
	 * 处理备注图片
	 */
	private List<WeightVolumeImageFile> fileList;

	public String getProcessNode() {
		return processNode;
	}

	public void setProcessNode(String processNode) {
		this.processNode = processNode;
	}

	/**
	 * Time is a String with no parsing, so comparing two records by time needs the caller to parse
	 * it first.
	 */
	public String getProcessDateTime() {
		return processDateTime;
	}

	public void setProcessDateTime(String processDateTime) {
		this.processDateTime = processDateTime;
	}

	public String getProcessSiteCode() {
		return processSiteCode;
	}

	public void setProcessSiteCode(String processSiteCode) {
		this.processSiteCode = processSiteCode;
	}

	public String getProcessSiteName() {
		return processSiteName;
	}

	public void setProcessSiteName(String processSiteName) {
		this.processSiteName = processSiteName;
	}

	public String getProcessPeople() {
		return processPeople;
	}

	public void setProcessPeople(String processPeople) {
		this.processPeople = processPeople;
	}

	public String getProcessRemark() {
		return processRemark;
	}

	public void setProcessRemark(String processRemark) {
		this.processRemark = processRemark;
	}

	public String getReviewVol() {
		return reviewVol;
	}

	/**
	 * Reviewed volume and weight are separate strings; no code here computes one from the other or
	 * from reviewSettWeight.
	 */
	public void setReviewVol(String reviewVol) {
		this.reviewVol = reviewVol;
	}

	public String getReviewWeight() {
		return reviewWeight;
	}

	public void setReviewWeight(String reviewWeight) {
		this.reviewWeight = reviewWeight;
	}

	public String getReviewSettWeight() {
		return reviewSettWeight;
	}

	/**
	 * Billing weight is stored as given, not computed from reviewVol and reviewWeight in this
	 * class.
	 */
	public void setReviewSettWeight(String reviewSettWeight) {
		this.reviewSettWeight = reviewSettWeight;
	}

	public String getReviewTotalPieces() {
		return reviewTotalPieces;
	}

	/**
	 * Piece count as text; an empty or non-numeric value is kept unchanged.
	 */
	public void setReviewTotalPieces(String reviewTotalPieces) {
		this.reviewTotalPieces = reviewTotalPieces;
	}

	/**
	 * Returns the picture list itself, null if never set; edits through it change this record.
	 */
	public List<WeightVolumeImageFile> getFileList() {
		return fileList;
	}

	public void setFileList(List<WeightVolumeImageFile> fileList) {
		this.fileList = fileList;
	}

	public String getProcessInfoResponsibleCode() {
		return processInfoResponsibleCode;
	}

	/**
	 * Responsible code, name and amount are set by three calls, so a record can hold a code with
	 * no name or amount.
	 */
	public void setProcessInfoResponsibleCode(String processInfoResponsibleCode) {
		this.processInfoResponsibleCode = processInfoResponsibleCode;
	}

	public String getProcessInfoResponsibleName() {
		return processInfoResponsibleName;
	}

	public void setProcessInfoResponsibleName(String processInfoResponsibleName) {
		this.processInfoResponsibleName = processInfoResponsibleName;
	}

	public String getProcessInfoResponsibleAmount() {
		return processInfoResponsibleAmount;
	}

	/**
	 * Amount is text, so any sum over records needs parsing first.
	 */
	public void setProcessInfoResponsibleAmount(String processInfoResponsibleAmount) {
		this.processInfoResponsibleAmount = processInfoResponsibleAmount;
	}

	public String getProcessInfoRewardCode() {
		return processInfoRewardCode;
	}

	/**
	 * Reward code, name and amount form a second independent triple, set the same way as the
	 * responsible one.
	 */
	public void setProcessInfoRewardCode(String processInfoRewardCode) {
		this.processInfoRewardCode = processInfoRewardCode;
	}

	public String getProcessInfoRewardName() {
		return processInfoRewardName;
	}

	public void setProcessInfoRewardName(String processInfoRewardName) {
		this.processInfoRewardName = processInfoRewardName;
	}

	public String getProcessInfoRewardAmount() {
		return processInfoRewardAmount;
	}

	public void setProcessInfoRewardAmount(String processInfoRewardAmount) {
		this.processInfoRewardAmount = processInfoRewardAmount;
	}

	public String getProcessAction() {
		return processAction;
	}

	public void setProcessAction(String processAction) {
		this.processAction = processAction;
	}
}
