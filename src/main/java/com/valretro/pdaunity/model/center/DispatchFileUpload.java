/*
 * Collects the data uploaded for one dispatch at an operation node. It holds the dispatch number,
 * node code, platform and business type, the operators and seal numbers, and several separate
 * lists of image URLs for seals, cargo, empty carriers, temperatures and plates. It also records
 * who scanned on which equipment. Every list starts as null and is held by reference exactly as
 * set, so code that reads a list nobody set must handle null rather than an empty list.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

public class DispatchFileUpload implements Serializable {
    private String dispatchNo;
    private String operateNodeCode;
    /**
     * platform is a free string; no set of allowed values is defined here.
     */
    private String platform;
    /**
     * operateManList and sealList hold identifiers as plain strings, with their order and any
     * duplicates kept as given.
     */
    private List<String> operateManList;
    private List<String> sealList;
    private String businessType;

    //封签图片
    private List<String> sealUrlList;
    /**
     * Each photo category has its own list. Nothing checks that URLs in different lists are
     * distinct, so the same URL may appear in several.
     */
    private List<String> carrCargoUrlList;
    private List<String> emptyCarrUrlList;

    /**
     * carrTempUrlList, cargoTempUrlList and carrPrecoldTempUrlList are separate temperature photo
     * lists, and none is derived from another.
     */
    private List<String> carrTempUrlList;
    private List<String> cargoTempUrlList;
    private List<String> carrPrecoldTempUrlList;
    //车牌图片
    private List<String> tempPlateUrlList;
    /**
     * scanMan and scanManMobile are stored apart from operateManList, and nothing here ties the
     * scanner to that list.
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
