/*
 * Holds one scanned waybill on the handheld device. It extends the per-waybill scan fields with
 * local record state (id, upload status, time and message, scan flag and type), organization and
 * creator, dispatch outlet, next route stop, receiver, scan switches, product and temperature
 * data, closed-package details (merged count, contained sub-waybill list, completion flag),
 * prior-stop options and a selection flag. Because it extends PdaScanWaybillData, an instance can
 * be placed directly in the waybill list of PdaScanUploadData. Apart from the two receiver
 * getters, which turn null into an empty string, every accessor just stores or returns its field.
 */
package com.valretro.pdaunity.model.scan;

import java.util.List;

/**
 * The class is Serializable through its parent, so every field added here must itself be
 * serializable for Java serialization to work; for the List fields this depends on the list
 * implementation and on StockOrgData.
 */
public class PdaScanData extends PdaScanWaybillData {

    private Integer id;
    /**
     * scanWeight is a boxed Double and stays null when no weight was captured, which is distinct
     * from a weight of 0.0.
     */
    private Double scanWeight;
    /**
     * 上传标记
     */
    private Integer uploadStatus;
    /**
     * uploadTime is kept as a String, not a Date, so its format is whatever the writer supplies.
     */
    private String uploadTime;
    private String uploadMessage;

    /**
     * 是否扫描
     */
    private Integer isScan;

    /**
     * 扫描类型
     */
    private int scanType;

    /**
     * 闭合件件数合并扫描件数
     */
    private String packNum = "";
    /**
     * 组织编码
     */
    private String orgCode;
    /**
     * 组织名称
     */
    private String orgName;
    /**
     * 闭合件合并扫描的运单数量
     */
    private int subEwbNoNumber = 0;
    /**
     * 创建时组织编码
     */
    private String createOrgCode;
    /**
     * 创建用户
     */
    private String createUser;
    /**
     * 派件网点编码
     */
    private String dispatchOrgCode;

    /**
     * 派件网点名称
     */
    private String dispatchOrgName;
    /**
     * 图片上传标记
     */
    private int uploadPicFlag= 0;

    /**
     * 闭合件，包含的子单号
     */
    private List<String> subEwbNoList;

    /**
     * 操作的下一站组织编码
     */
    private String routeNextOrgCode;

    /**
     * 操作的下一站组织名称
     */
    private String routeNextOrgName;

    /**
     * 收件人姓名及工号，为空时返回空字符串
     */
    private String receiveName;
    /**
     * Stored as given, null included; only the getter replaces null with an empty string.
     */
    private String receiveUserNo;

    /**
     * 发件、到件扫描开关
     */
    private int sendScanSwitch;
    private int arriveScanSwitch;

    /**
     * 产品类型编码
     */
    private String productTypeCode;

    /**
     * 产品类型名称
     */
    private String productTypeName;

    /**
     * 温度带
     */
    private String temperatureRangeName;

    /**
     * 温度带编码
     */
    private String temperatureRangeCode;

    /**
     * 是否选择
     */
    private boolean selectState;

    /**
     * 当前运单的上一站列表
     */
    private List<StockOrgData> priorStockOrgList;
    /**
     * 备用标记
     */
    private String tag;

    /**
     * 是否强制到件
     */
    private boolean forceArrive;

    private String userMobile;

    /**
     * 闭合件是否完成揽件
     */
    private boolean stockCompleteFlag;

    public String getDispatchOrgName() {
        return dispatchOrgName;
    }

    public void setDispatchOrgName(String dispatchOrgName) {
        this.dispatchOrgName = dispatchOrgName;
    }

    public String getDispatchOrgCode() {
        return dispatchOrgCode;
    }

    public void setDispatchOrgCode(String dispatchOrgCode) {
        this.dispatchOrgCode = dispatchOrgCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public Integer getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(Integer uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * packNum starts as an empty string, not null, so an unset value reads back as ""; calling
     * setPackNum(null) does replace it with null.
     */
    public String getPackNum() {
        return packNum;
    }

    public void setPackNum(String packNum) {
        this.packNum = packNum;
    }


    public String getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(String uploadMessage) {
        this.uploadMessage = uploadMessage;
    }


    public Integer getIsScan() {
        return isScan;
    }

    public void setIsScan(Integer isScan) {
        this.isScan = isScan;
    }


    public Double getScanWeight() {
        return scanWeight;
    }

    public void setScanWeight(Double scanWeight) {
        this.scanWeight = scanWeight;
    }


    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public int getScanType() {
        return scanType;
    }


    /**
     * scanNum is declared among the methods but is an ordinary instance field like the others,
     * null until setScanNum is called.
     */
    private String scanNum;



    public String getScanNum() {
        return scanNum;
    }

    public void setScanNum(String scanNum) {
        this.scanNum = scanNum;
    }


    public void setUploadPicFlag(int uploadPicFlag) {
        this.uploadPicFlag = uploadPicFlag;
    }
    /**
     * Maps a null field to "", so display or concatenation never sees null. For example, after
     * setReceiveName(null) this returns "" while the field itself stays null.
     */
    public String getReceiveName() {
        if(this.receiveName == null) {
            return "";
        }
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    /**
     * Applies the same null-to-"" rule to the employee number; only this getter converts, and the
     * setter stores null unchanged.
     */
    public String getReceiveUserNo() {
        if(this.receiveUserNo == null) {
            return "";
        }
        return receiveUserNo;
    }

    public void setReceiveUserNo(String receiveUserNo) {
        this.receiveUserNo = receiveUserNo;
    }

    /**
     * Starts at 0 and is independent of subEwbNoList; nothing here derives one from the other, so
     * callers that change the list must set the count themselves.
     */
    public int getSubEwbNoNumber() {
        return subEwbNoNumber;
    }

    public void setSubEwbNoNumber(int subEwbNoNumber) {
        this.subEwbNoNumber = subEwbNoNumber;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getCreateOrgCode() {
        return createOrgCode;
    }

    public void setCreateOrgCode(String createOrgCode) {
        this.createOrgCode = createOrgCode;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public int getUploadPicFlag() {
        return uploadPicFlag;
    }

    /**
     * Returns the stored list itself, or null when it was never set; no empty list is created
     * here.
     */
    public List<String> getSubEwbNoList() {
        return subEwbNoList;
    }

    public void setSubEwbNoList(List<String> subEwbNoList) {
        this.subEwbNoList = subEwbNoList;
    }

    public String getRouteNextOrgCode() {
        return routeNextOrgCode;
    }

    public void setRouteNextOrgCode(String routeNextOrgCode) {
        this.routeNextOrgCode = routeNextOrgCode;
    }

    public String getRouteNextOrgName() {
        return routeNextOrgName;
    }

    public void setRouteNextOrgName(String routeNextOrgName) {
        this.routeNextOrgName = routeNextOrgName;
    }

    public int getSendScanSwitch() {
        return sendScanSwitch;
    }

    public void setSendScanSwitch(int sendScanSwitch) {
        this.sendScanSwitch = sendScanSwitch;
    }

    public int getArriveScanSwitch() {
        return arriveScanSwitch;
    }

    public void setArriveScanSwitch(int arriveScanSwitch) {
        this.arriveScanSwitch = arriveScanSwitch;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }


    public String getTemperatureRangeName() {
        return temperatureRangeName;
    }

    public void setTemperatureRangeName(String temperatureRangeName) {
        this.temperatureRangeName = temperatureRangeName;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public boolean isSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }

    /**
     * Returns the stored StockOrgData list reference, null until set; the setter below keeps the
     * caller's list without copying it.
     */
    public List<StockOrgData> getPriorStockOrgList() {
        return priorStockOrgList;
    }

    public void setPriorStockOrgList(List<StockOrgData> priorStockOrgList) {
        this.priorStockOrgList = priorStockOrgList;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isForceArrive() {
        return forceArrive;
    }

    public void setForceArrive(boolean forceArrive) {
        this.forceArrive = forceArrive;
    }

    /**
     * stockCompleteFlag defaults to false and is set by the caller; it is not derived from
     * subEwbNoNumber or subEwbNoList.
     */
    public boolean isStockCompleteFlag() {
        return stockCompleteFlag;
    }

    public void setStockCompleteFlag(boolean stockCompleteFlag) {
        this.stockCompleteFlag = stockCompleteFlag;
    }
}
