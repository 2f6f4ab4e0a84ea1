/*
 * Serializable state of one bag: identifiers, status and type codes, origin and destination
 * organisations, the list of hewbNos, a current sub-waybill string, and a capacity and scan count.
 * Every member is a plain field with a getter and setter; no method validates or derives values.
 */
package com.valretro.pdaunity.model.packet;

import java.io.Serializable;
import java.util.List;

public class PacketBagModel implements Serializable {
    private String bagNo;
    /**
     * Status and type are raw int codes; an unset field reads 0, which cannot be told apart from a
     * code of 0.
     */
    private int bagStatus;
    private int bagType;
    private String createdOrgCode;
    private String temperatureRangeCode;
    /**
     * Null until set; the setter stores the given list reference, so later changes to that list
     * show through the getter.
     */
    private List<String> hewbNos;
    private String nextOrgCode;
    private String nextOrgName;

    /**
     * A second organisation pair kept apart from nextOrgCode and nextOrgName; no code here links
     * the two pairs.
     */
    private String dispOrgCode;
    private String dispOrgName;
    private String currentSubWaybill;
    /**
     * maxBagNum and scanTotal are independent ints; this class never compares them, so scanTotal
     * can exceed maxBagNum.
     */
    private int maxBagNum;
    private int scanTotal;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public int getBagStatus() {
        return bagStatus;
    }

    public void setBagStatus(int bagStatus) {
        this.bagStatus = bagStatus;
    }

    public int getBagType() {
        return bagType;
    }

    public void setBagType(int bagType) {
        this.bagType = bagType;
    }

    public String getCreatedOrgCode() {
        return createdOrgCode;
    }

    public void setCreatedOrgCode(String createdOrgCode) {
        this.createdOrgCode = createdOrgCode;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }

    public List<String> getHewbNos() {
        return hewbNos;
    }

    public void setHewbNos(List<String> hewbNos) {
        this.hewbNos = hewbNos;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public String getDispOrgCode() {
        return dispOrgCode;
    }

    public void setDispOrgCode(String dispOrgCode) {
        this.dispOrgCode = dispOrgCode;
    }

    public String getDispOrgName() {
        return dispOrgName;
    }

    public void setDispOrgName(String dispOrgName) {
        this.dispOrgName = dispOrgName;
    }

    public String getCurrentSubWaybill() {
        return currentSubWaybill;
    }

    public void setCurrentSubWaybill(String currentSubWaybill) {
        this.currentSubWaybill = currentSubWaybill;
    }

    public int getMaxBagNum() {
        return maxBagNum;
    }

    public void setMaxBagNum(int maxBagNum) {
        this.maxBagNum = maxBagNum;
    }

    public int getScanTotal() {
        return scanTotal;
    }

    public void setScanTotal(int scanTotal) {
        this.scanTotal = scanTotal;
    }
}
