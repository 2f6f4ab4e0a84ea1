/*
 * Holds one tracking event for a waybill: scan and upload times with their paired counterparts,
 * weight and piece count, the scanning device, an action-type code, a message template with its
 * parameter map, and a composed message string. Fields are set and read independently, and
 * toString renders all of them for logging.
 */
package com.valretro.pdaunity.model.resp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class TrackDetailInfoVO implements Serializable {

    /**
     * 扫描时间
     */
    private Date scanTime;

    /**
     * 配对扫描时间
     */
    private Date compareScanTime;

    /**
     * 上传时间
     */
    private Date uploadTime;

    /**
     * 配对上传时间
     */
    private Date compareUploadTime;

    /**
     * 重量
     */
    private BigDecimal weight;

    /**
     * 件数
     */
    private BigDecimal piece;

    /**
     * 扫描端
     */
    private String scanEquipmentNo;

    /**
     * 操作类型
     */
    private Integer actionType;

    /**
     * 显示文案
     */
    private String msgTemplate;

    /**
     * 显示文案动态参数
     */
    private Map<String, Object> msgParamObj;

    /*** PDA物流信息动态MSG中组合信息 */
    private String msg;

    public Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    public Date getCompareScanTime() {
        return compareScanTime;
    }

    public void setCompareScanTime(Date compareScanTime) {
        this.compareScanTime = compareScanTime;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public Date getCompareUploadTime() {
        return compareUploadTime;
    }

    public void setCompareUploadTime(Date compareUploadTime) {
        this.compareUploadTime = compareUploadTime;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    /**
     * Piece count uses BigDecimal like weight; BigDecimal.equals also compares scale, so 1 and 1.0
     * are unequal under equals but equal under compareTo.
     */
    public BigDecimal getPiece() {
        return piece;
    }

    public void setPiece(BigDecimal piece) {
        this.piece = piece;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    /**
     * actionType is a boxed Integer, so it reads back as null when unset, and unboxing that null
     * into an int would throw NullPointerException.
     */
    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public String getMsgTemplate() {
        return msgTemplate;
    }

    public void setMsgTemplate(String msgTemplate) {
        this.msgTemplate = msgTemplate;
    }

    /**
     * Returns the stored map itself. Nothing in this class merges these parameters into
     * msgTemplate or writes the result into msg, so each of the three is filled separately.
     */
    public Map<String, Object> getMsgParamObj() {
        return msgParamObj;
    }

    public void setMsgParamObj(Map<String, Object> msgParamObj) {
        this.msgParamObj = msgParamObj;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Concatenates every field. Strings are wrapped in single quotes and null prints as the
        // word null, so an unset scanEquipmentNo renders as scanEquipmentNo='null'; dates and the
        // map use their own toString output.
        return "TrackDetailInfoVO{" +
                "scanTime=" + scanTime +
                ", compareScanTime=" + compareScanTime +
                ", uploadTime=" + uploadTime +
                ", compareUploadTime=" + compareUploadTime +
                ", weight=" + weight +
                ", piece=" + piece +
                ", scanEquipmentNo='" + scanEquipmentNo + '\'' +
                ", actionType=" + actionType +
                ", msgTemplate='" + msgTemplate + '\'' +
                ", msgParamObj=" + msgParamObj +
                ", msg='" + msg + '\'' +
                '}';
    }
}
