/*
 * Serializable request bean for receiving-operation images. It carries a source, a waybill number,
 * raw scan data, a sign temperature, an integer business type and three separate lists of image
 * URLs. Nothing is computed or checked, and the lists are kept by reference.
 */
package com.valretro.pdaunity.modle.req;

import java.io.Serializable;
import java.util.List;

public class ReceivingOperateImageReq implements Serializable {
	//source  运单号  inSideGoodUrlList urllist
	private String source;
	private String wayBillNo;

	private String scanData;

	/**
	 * Temperature is held as text, so no numeric range or unit is enforced here.
	 */
	private String signTemperature;

	/**
	 * Primitive int; a sender that omits it yields 0.
	 */
	private int businessType;

	/**
	 * The three URL lists are independent and may each be null when unset; their setters store the
	 * caller's list, not a copy.
	 */
	private List<String> inSideGoodUrlList;

	private List<String> collectTemperatureUrlList;

	private List<String> outSideGoodUrlList;

	public List<String> getOutSideGoodUrlList() {
		return outSideGoodUrlList;
	}

	public void setOutSideGoodUrlList(List<String> outSideGoodUrlList) {
		this.outSideGoodUrlList = outSideGoodUrlList;
	}

	public List<String> getCollectTemperatureUrlList() {
		return collectTemperatureUrlList;
	}

	public void setCollectTemperatureUrlList(List<String> collectTemperatureUrlList) {
		this.collectTemperatureUrlList = collectTemperatureUrlList;
	}

	public List<String> getInSideGoodUrlList() {
		return inSideGoodUrlList;
	}

	public void setInSideGoodUrlList(List<String> inSideGoodUrlList) {
		this.inSideGoodUrlList = inSideGoodUrlList;
	}

	public String getWayBillNo() {
		return wayBillNo;
	}

	public void setWayBillNo(String wayBillNo) {
		this.wayBillNo = wayBillNo;
	}

	public String getScanData() {
		return scanData;
	}

	public void setScanData(String scanData) {
		this.scanData = scanData;
	}



	public String getSignTemperature() {
		return signTemperature;
	}

	public void setSignTemperature(String signTemperature) {
		this.signTemperature = signTemperature;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
