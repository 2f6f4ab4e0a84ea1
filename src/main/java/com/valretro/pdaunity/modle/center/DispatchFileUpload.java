/*
 * Collects what a dispatch photo upload submits. That covers the dispatch number, operation node
 * and platform, the people and seals involved, and separate lists of image links, one list for
 * each kind of photo, plus the scanning device and operator. Every field is stored and returned as
 * given. The lists are kept as the same references, so editing a list obtained from a getter
 * changes the payload.
 */
package com.valretro.pdaunity.modle.center;

import java.io.Serializable;
import java.util.List;

public class DispatchFileUpload implements Serializable {

    private String dispatchNo;
    private String operateNodeCode;
    /**
     * Held as a string, so the two platform codes must be set and compared as "0" and "1".
     */
    private String platform;   //平台  0装车    1卸车
    /**
     * Holds operator entries, not image links. Like every list here, it is null rather than empty
     * until set.
     */
    private List<String> operateManList;
    /**
     * Holds seal numbers, while sealUrlList holds seal photos. The two lists are independent, and
     * nothing keeps their sizes equal.
     */
    private List<String> sealList;
    /**
     * A free string with no checks here.
     */
    private String businessType;
    /**
     * Each of the URL lists below collects links for one photo kind. An unused kind stays null
     * unless the caller sets an empty list.
     */
    private List<String> tempPlateUrlList;   //临时车牌
    private List<String> sealUrlList;  //封签图片
    private List<String> carrCargoUrlList;  //装车图片
    private List<String> emptyCarrUrlList;  //空车图片
    private List<String> carrTempUrlList;     //车厢温度
    private List<String> cargoTempUrlList;   // 货物温度
    /**
     * Another list of image links, with no comment of its own. Like the others, it is null until
     * set.
     */
    private List<String> carrPrecoldTempUrlList;
    /**
     * The device and operator fields identify who scanned. They are stored as plain strings with
     * no validation.
     */
    private String scanEquipmentNo;
    private String scanMan;
    private String scanManMobile;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getOperateNodeCode() {
        return operateNodeCode;
    }

    public void setOperateNodeCode(String operateNodeCode) {
        this.operateNodeCode = operateNodeCode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<String> getOperateManList() {
        return operateManList;
    }

    public void setOperateManList(List<String> operateManList) {
        this.operateManList = operateManList;
    }

    public List<String> getSealList() {
        return sealList;
    }

    public void setSealList(List<String> sealList) {
        this.sealList = sealList;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public List<String> getTempPlateUrlList() {
        return tempPlateUrlList;
    }

    public void setTempPlateUrlList(List<String> tempPlateUrlList) {
        this.tempPlateUrlList = tempPlateUrlList;
    }

    public List<String> getSealUrlList() {
        return sealUrlList;
    }

    public void setSealUrlList(List<String> sealUrlList) {
        this.sealUrlList = sealUrlList;
    }

    public List<String> getCarrCargoUrlList() {
        return carrCargoUrlList;
    }

    public void setCarrCargoUrlList(List<String> carrCargoUrlList) {
        this.carrCargoUrlList = carrCargoUrlList;
    }

    public List<String> getEmptyCarrUrlList() {
        return emptyCarrUrlList;
    }

    public void setEmptyCarrUrlList(List<String> emptyCarrUrlList) {
        this.emptyCarrUrlList = emptyCarrUrlList;
    }

    public List<String> getCarrTempUrlList() {
        return carrTempUrlList;
    }

    public void setCarrTempUrlList(List<String> carrTempUrlList) {
        this.carrTempUrlList = carrTempUrlList;
    }

    public List<String> getCargoTempUrlList() {
        return cargoTempUrlList;
    }

    public void setCargoTempUrlList(List<String> cargoTempUrlList) {
        this.cargoTempUrlList = cargoTempUrlList;
    }

    public List<String> getCarrPrecoldTempUrlList() {
        return carrPrecoldTempUrlList;
    }

    public void setCarrPrecoldTempUrlList(List<String> carrPrecoldTempUrlList) {
        this.carrPrecoldTempUrlList = carrPrecoldTempUrlList;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getScanMan() {
        return scanMan;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }

    public String getScanManMobile() {
        return scanManMobile;
    }

    public void setScanManMobile(String scanManMobile) {
        this.scanManMobile = scanManMobile;
    }
}
