/*
 * Carries one sign-for or reject scan of a waybill as a plain serializable bean. Each field is
 * read and written only through its own getter and setter pair, with no checks, conversions or
 * links between fields. Because the class implements Serializable, every field value, including
 * the two string lists, is part of the serialized form.
 */
package com.valretro.pdaunity.model.scan;

import java.io.Serializable;
import java.util.List;

/**
 * 签收扫描对象
 */
public class PdaSignScanWaybillData implements Serializable {


    /**
     * 签收人员/拒收人员名称
     */
    private String signerName;

    /**
     * 扫描时间
     */
    private String ScanTime;

    /**
     * 签收图片
     */
    private List<String> signPictures;

    /**
     * 签收温度
     */
    private List<String> signTemperatures;

    /**
     * 数据来源
     */
    private String dataSource;
    /**
     * 理由/拒收理由
     */
    private String exceptionReason;

    /**
     * 备注
     */
    private String remark;
    /**
     * 付款方式
     */
    private String paymentType;

    /**
     * 运单号
     */
    private String ewbNo;

    /**
     * 温度范围
     */
    private String temperatureRangeCode;

    /**
     * 件数
     */
    private int pieces;

    /**
     * 货物名称
     */
    private String cargoName;

    /**
     * 回单类型
     */
    private String returnType;

    /**
     * 派送费
     */
    private Double deliveryFee;

    /**
     * 运输费
     */
    private Double ysFee;

    /**
     * 收货人电话
     */
    private String receiverTelephone;

    /**
     * 收货人姓名
     */
    private String receiverName;

    /**
     * 签收类型
     */
    private Integer signType;

    /**
     * 当前网点编号
     */
    private String currentOrgCode;

    /**
     * 当前网点名称
     */
    private String currentOrgName;

    /**
     * 扫描设备
     */
    private String scanEquipment;

    /**
     * 操作人名称
     */
    private String scanOperatorName;

    /**
     * 扫描员工号
     */
    private String scanOperatorNo;

    /**
     * 产品类型编码
     */
    private String productTypeCode;

    /**
     * 产品类型名称
     */
    private String productTypeName;

    /**
     * 扫描项
     */
    private String scanData;

    /**
     * 到达运单数量
     */
    private int arriveEwbNumber;

    /**
     * 例外原因编码
     */
    private String exceptionReasonCode;

    /**
     * 签收编码
     */
    private String signCode;

    /**
     * 签收标记
     */
    private boolean signTags=false;


    /**
     * 签收件数
     */
    private String signPieces;

    /**
     * Returns the stored list reference itself, not a copy, so a caller that changes it changes
     * this object. The value stays null until setSignPictures is called.
     */
    public List<String> getSignPictures() {
        return signPictures;
    }

    /**
     * Keeps the caller's list as given, with no copy and no null check, so later changes the
     * caller makes to that list show through getSignPictures.
     */
    public void setSignPictures(List<String> signPictures) {
        this.signPictures = signPictures;
    }

    /**
     * Shares its reference the same way as the pictures list: the list given to
     * setSignTemperatures is the one returned here, and it is null until set.
     */
    public List<String> getSignTemperatures() {
        return signTemperatures;
    }

    public void setSignTemperatures(List<String> signTemperatures) {
        this.signTemperatures = signTemperatures;
    }

    /**
     * Reads the field spelled ScanTime with a capital S. Code that goes through this getter and
     * setter sees the property as scanTime, while anything that reads the field directly sees
     * ScanTime.
     */
    public String getScanTime() {
        return ScanTime;
    }

    /**
     * No this. prefix is needed because the parameter scanTime differs from the field ScanTime
     * only in case. Renaming either one to match would turn this line into the parameter assigning
     * to itself.
     */
    public void setScanTime(String scanTime) {
        ScanTime = scanTime;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    /**
     * Returns a primitive int, so an unset count reads as 0 rather than null; signPieces, by
     * contrast, is a String and is null until set.
     */
    public int getPieces() {
        return pieces;
    }

    public void setPieces(int pieces) {
        this.pieces = pieces;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    /**
     * Returns a boxed Double, so it is null until set, and unboxing it into a double, for example
     * in arithmetic, throws NullPointerException while it is null.
     */
    public Double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(Double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    /**
     * Returns a nullable Double that needs the same unboxing care as getDeliveryFee.
     */
    public Double getYsFee() {
        return ysFee;
    }

    public void setYsFee(Double ysFee) {
        this.ysFee = ysFee;
    }

    public String getReceiverTelephone() {
        return receiverTelephone;
    }

    public void setReceiverTelephone(String receiverTelephone) {
        this.receiverTelephone = receiverTelephone;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    /**
     * Returns a nullable Integer, and comparing it with == against an int literal unboxes it,
     * which throws if it is still null.
     */
    public Integer getSignType() {
        return signType;
    }

    public void setSignType(Integer signType) {
        this.signType = signType;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getCurrentOrgName() {
        return currentOrgName;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public String getScanEquipment() {
        return scanEquipment;
    }

    public void setScanEquipment(String scanEquipment) {
        this.scanEquipment = scanEquipment;
    }

    public String getScanOperatorName() {
        return scanOperatorName;
    }

    public void setScanOperatorName(String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
    }

    public String getScanOperatorNo() {
        return scanOperatorNo;
    }

    public void setScanOperatorNo(String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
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

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    /**
     * Returns a primitive int, so it reads 0 until set.
     */
    public int getArriveEwbNumber() {
        return arriveEwbNumber;
    }

    public void setArriveEwbNumber(int arriveEwbNumber) {
        this.arriveEwbNumber = arriveEwbNumber;
    }

    public String getExceptionReasonCode() {
        return exceptionReasonCode;
    }

    public void setExceptionReasonCode(String exceptionReasonCode) {
        this.exceptionReasonCode = exceptionReasonCode;
    }

    public String getSignCode() {
        return signCode;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean. It starts false from its
     * initializer, the same value Java gives it anyway, so a fresh object is unflagged.
     */
    public boolean isSignTags() {
        return signTags;
    }

    public void setSignTags(boolean signTags) {
        this.signTags = signTags;
    }

    /**
     * Returns the piece count as a String, unlike the int pieces field, so a caller comparing or
     * summing the two must parse this one and deal with null or non-numeric text itself.
     */
    public String getSignPieces() {
        return signPieces;
    }

    /**
     * Stores the text as given; nothing here checks that it is numeric or that it agrees with
     * pieces.
     */
    public void setSignPieces(String signPieces) {
        this.signPieces = signPieces;
    }
}
