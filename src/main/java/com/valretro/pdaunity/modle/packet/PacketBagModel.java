/*
 * Holds the working state of one bag while waybills are scanned into it: its number, status and
 * type, the creating, owning and next sites, a temperature code, the waybill list, the current
 * scan, a maximum and a scan total. Every member is a plain field with a getter and setter.
 * Nothing here checks one value against another, so callers keep them consistent.
 */
package com.valretro.pdaunity.modle.packet;

import java.io.Serializable;
import java.util.List;

public class PacketBagModel implements Serializable {

    //袋号
    private String bagNo;

    //袋子状态
    private int bagStatus;

    //包号里包含的运单列表
    private List<String> hewbNos;

    //箱包类型
    private int bagType;

    //创建网点
    private String createdOrgCode;

    //温度
    private String temperatureRangeCode;

    //设置集包所属网点的code
    private String dispOrgCode;

    //设置集包所属网点的name
    private String dispOrgName;

    //下一站网点名称
    private String nextOrgName;

    //下一站网点编码
    private String nextOrgCode;

    //最大集包数
    private int maxBagNum;

    //当前扫描的运单号
    private String currentSubWaybill;

    //扫描总数
    private int scanTotal;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    /**
     * Status and type are plain ints that start at 0 until set; this class attaches no meaning to
     * any value.
     */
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

    /**
     * Returns the held list itself, which is null until setHewbNos is called; adding to it changes
     * this model directly.
     */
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

    /**
     * scanTotal is set on its own. It is not derived from the size of hewbNos or checked against
     * maxBagNum, so a caller that adds a waybill updates each of these itself.
     */
    public int getScanTotal() {
        return scanTotal;
    }

    public void setScanTotal(int scanTotal) {
        this.scanTotal = scanTotal;
    }
}
