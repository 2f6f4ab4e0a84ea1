/*
 * Carries one problem report for a waybill as plain fields that are set one by one and read back
 * unchanged; no method checks, converts or links any of them. Category code and name are kept as
 * separate pairs for two levels, and counts and dates are held as text rather than numbers.
 * Attachment paths, original file names and notified sites are lists stored by reference.
 */
package com.valretro.pdaunity.model.problem;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no custom serialization hooks, so every field is written by default
 * serialization, which succeeds only if the list implementations and their PdaSite elements are
 * serializable too.
 */
public class ProblemReportQualityReq implements Serializable {

	/**
	 * 运单号
	 */
	private String wayBillNo;

	/**
	 * 问题反应具体分类的编码
	 */
	private String selectDeliverTypeCode;

	/**
	 * 问题反应具体分类的名称
	 */
	private String selectDeliverTypeName;

	/**
	 * 问题反应具体分类的编码configCode 三级
	 */
	private String configCode;

	/**
	 * 问题反应具体分类的名称  三级
	 */
	private String configName;

	/**
	 * 分单数
	 */
	private String subOrderQuantity;

	/**
	 * 操作描述
	 */
	private String problemMsg;

	/**
	 * 来源
	 */
	private String source = "PDA";

	/**
	 * 实际件数
	 */
	private String actualNumber;

	/**
	 * 预计送货时间
	 */
	private String appointmentDate;

	/**
	 * 用户城市站点ID
	 */
	private String sendOrgCode;

	/**
	 * 用户城市站点名称
	 */
	private String sendOrgName;

	/**
	 * 扫描设备
	 */
	private String scanEquipment;

	/**
	 * 创建部门
	 */
	private String createOrg;

	/**
	 * 用户登录编码
	 */
	private String loginCode;

	/**
	 * 附件路径
	 */
	private List<String> fileList;

	/**
	 * 单据归档后文件名 原始文件名称
	 */
	private List<String> originFileNameList;


	/**
	 * 通知部门
	 */
	private List<PdaSite> noticeOrgCodeList;

	/**
	 * 预计送货开始时间
	 */
	private String appointmentStartDate;

	public String getWayBillNo() {
		return wayBillNo;
	}

	public void setWayBillNo(String wayBillNo) {
		this.wayBillNo = wayBillNo;
	}

	public String getConfigCode() {
		return configCode;
	}

	public void setConfigCode(String configCode) {
		this.configCode = configCode;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/**
	 * The quantity is a String, so nothing here ensures it holds a number; an empty string or null
	 * passes through as is.
	 */
	public String getSubOrderQuantity() {
		return subOrderQuantity;
	}

	public void setSubOrderQuantity(String subOrderQuantity) {
		this.subOrderQuantity = subOrderQuantity;
	}

	public String getProblemMsg() {
		return problemMsg;
	}

	public void setProblemMsg(String problemMsg) {
		this.problemMsg = problemMsg;
	}

	/**
	 * Returns "PDA" unless setSource replaced it, since the field starts with that value on
	 * construction.
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Overwrites the initial "PDA"; passing null leaves the source null rather than falling back
	 * to the default.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public String getActualNumber() {
		return actualNumber;
	}

	public void setActualNumber(String actualNumber) {
		this.actualNumber = actualNumber;
	}
	public String getAppointmentDate() {
		return appointmentDate;
	}
	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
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

	public String getCreateOrg() {
		return createOrg;
	}

	public void setCreateOrg(String createOrg) {
		this.createOrg = createOrg;
	}

	public List<String> getFileList() {
		return fileList;
	}

	/**
	 * Stores the caller's list reference; nothing here keeps it the same length or order as
	 * originFileNameList.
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

	public List<PdaSite> getNoticeOrgCodeList() {
		return noticeOrgCodeList;
	}

	/**
	 * Elements are full PdaSite objects rather than code strings, and the list is kept by
	 * reference.
	 */
	public void setNoticeOrgCodeList(List<PdaSite> noticeOrgCodeList) {
		this.noticeOrgCodeList = noticeOrgCodeList;
	}

	public String getScanEquipment() {
		return scanEquipment;
	}

	public void setScanEquipment(String scanEquipment) {
		this.scanEquipment = scanEquipment;
	}

	public String getAppointmentStartDate() {
		return appointmentStartDate;
	}

	/**
	 * Stored as free text beside appointmentDate; no code here compares the start against the
	 * other date.
	 */
	public void setAppointmentStartDate(String appointmentStartDate) {
		this.appointmentStartDate = appointmentStartDate;
	}

	public String getSelectDeliverTypeCode() {
		return selectDeliverTypeCode;
	}

	public void setSelectDeliverTypeCode(String selectDeliverTypeCode) {
		this.selectDeliverTypeCode = selectDeliverTypeCode;
	}

	public String getSelectDeliverTypeName() {
		return selectDeliverTypeName;
	}

	public void setSelectDeliverTypeName(String selectDeliverTypeName) {
		this.selectDeliverTypeName = selectDeliverTypeName;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}
}
