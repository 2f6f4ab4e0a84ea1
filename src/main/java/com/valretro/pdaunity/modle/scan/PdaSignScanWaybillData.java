/*
 * Carries the data of one waybill in the sign-scan statistics: how and when it was signed, and by
 * whom, along with photos and temperature readings, pieces and goods, fees, receiver, current
 * department, scan operator and device, product type, raw scan data and payment method. Every
 * field is set and read through plain accessors with no checks or defaults, so any value,
 * including null, is stored and returned as given. Numeric fields are boxed types, so an unset
 * field reads as null rather than zero.
 */
package com.valretro.pdaunity.modle.scan;

import java.io.Serializable;
import java.util.List;

/**
 * 签收统计单个运单数据
 */
public class PdaSignScanWaybillData implements Serializable {
    /**
     * Boxed Integer, so it is null until set; unboxing it or comparing it to an int while it is
     * null throws a NullPointerException.
     */
    private Integer signType;//签收方式
    private String ewbNo;//运单号
    /**
     * The field name begins with an upper-case letter while its accessors are getScanTime and
     * setScanTime, so a mapping that works on field names and one that works on accessor names see
     * different keys; keep both in mind before renaming either.
     */
    private String ScanTime;//扫描时间
    private String signerName;//签收人
    private String dataSource;//数据来源
    private String exceptionReason;//异常原因
    private String remark;//备注
    private String temperatureRangeCode;//温区
    /**
     * Both lists are held by reference: the setters store the list passed in and the getters hand
     * back that same list, so changes a caller makes to it show up in this object.
     */
    private List<String> signPictures;//签收图片
    private List<String> signTemperatures;//温度
    private Integer pieces;//件数
    private String cargoName;//物品名称
    private String returnType;	//退货类型
    /**
     * Boxed Double fields: an absent fee is null, not 0.0, so summing fees across waybills needs a
     * null check before unboxing.
     */
    private Double deliveryFee;   //派费
    private Double ysFee;	    //预收费

    private String receiverTelephone;//收件人电话
    private String receiverName;//收件人姓名

    private String currentOrgCode;	//当前部门代码
    private String currentOrgName;	//当前部门名称

    private String scanEquipment;	//扫描设备
    private String scanOperatorName;	//操作员名称
    private String scanOperatorNo;	//操作员编码

    private String productTypeCode;	//产品类型代码
    private String productTypeName;	//产品类型名称

    /**
     * Kept as a single string; this class neither parses it nor keeps it consistent with ewbNo or
     * the other fields.
     */
    private String scanData; //	 扫描数据
    private String paymentType;//付款方式

    public List<String> getSignPictures() {
        return signPictures;
    }

    public void setSignPictures(List<String> signPictures) {
        this.signPictures = signPictures;
    }

    public List<String> getSignTemperatures() {
        return signTemperatures;
    }

    public void setSignTemperatures(List<String> signTemperatures) {
        this.signTemperatures = signTemperatures;
    }

    public String getScanTime() {
        return ScanTime;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment reaches the field
     * without this.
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
     * Unboxing a null piece count, for example when adding it into an int total, throws; callers
     * decide what an unset count means.
     */
    public Integer getPieces() {
        return pieces;
    }

    public void setPieces(Integer pieces) {
        this.pieces = pieces;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public Double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(Double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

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
}
