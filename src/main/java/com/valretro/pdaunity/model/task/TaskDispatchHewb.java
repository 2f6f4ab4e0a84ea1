/*
 * Describes one sub-waybill on a dispatch trip. It records the trip and route, the front and
 * receiving supervisor organisations, the temperature range, tray, product type, raw scan data,
 * material code and task code. Two status fields coexist, scanStatus and scanState.
 * getScanState(int) and getSendType reduce scanStatus to a 0/1 flag, and getScanState(int) falls
 * back to scanState only when scanStatus is 0. The no-argument getScanState always returns
 * scanState unchanged, so the two overloads can give different answers for the same object.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;

public class TaskDispatchHewb implements Serializable {
    private String dispatchNo;               //车次号
    private String carLine;//线路
    private String subWaybillNo; //子运单号
    /**
     * A value of 0 counts as "not set" in getScanState(int); any nonzero value overrides scanState
     * there.
     */
    private int scanStatus; //扫描状态
    private String frontOrgName; //前端主管网点名称
    private String frontOrgCode; //前端主管网点编码
    private String nextOrgName; //收件主管网点名称
    private String nextOrgCode; //收件主管网点编码
    private String temperatureRangeName; //温区名称
    private String temperatureRangeCode;  //温区编码
    private String trayNum;                    //托盘号
    /**
     * Read directly only by getScanState(), or by getScanState(int) when scanStatus is 0.
     */
    private int scanState; //扫描状态
    private int scanType;
    private String scanData;          //扫描数据
    private String waybillNo;                //母运单号
    private String productTypeName;//货物品类名称
    private String productTypeCode;//货物品类代号
    
    private String materialNo;//编码
    private String packageTaskNo; //发件任务编码

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public int getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

    public String getFrontOrgName() {
        return frontOrgName;
    }

    public void setFrontOrgName(String frontOrgName) {
        this.frontOrgName = frontOrgName;
    }

    public String getFrontOrgCode() {
        return frontOrgCode;
    }

    public void setFrontOrgCode(String frontOrgCode) {
        this.frontOrgCode = frontOrgCode;
    }

    public String getTrayNum() {
        return trayNum;
    }

    public void setTrayNum(String trayNum) {
        this.trayNum = trayNum;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    /**
     * Picks the flag by module. Traced examples: scanStatus 1 gives 1 for module 22 and 0 for any
     * other module. Status 3 gives 1 for both. Status 2 gives 0 for module 22 and 1 otherwise.
     * Status 0 returns scanState whatever the module.
     */
    public int getScanState(int module) {
        if(scanStatus != 0){
            // module 22 also treats status 3 like status 1
            if(module == 22){
                return (scanStatus == 1 || scanStatus == 3) ? 1 : 0;
            }
            // For modules other than 22 the mapping is inverted: status 1 gives 0, and any other
            // nonzero status gives 1.
            return scanStatus != 1 ? 1 : 0;
        }else{
            // Used only while scanStatus is still 0, so whatever setScanState stored is returned
            // untouched.
            return scanState;
        }
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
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

    /**
     * Ignores scanStatus entirely, unlike the overload that takes a module.
     */
    public int getScanState() {
        return scanState;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    /**
     * Matches the module-22 branch of getScanState(int) for nonzero statuses. For status 0,
     * however, this returns 0 rather than falling back to scanState, and it ignores scanState in
     * every case.
     */
    public int getSendType() {
        if(scanStatus == 1 || scanStatus == 3){
            return 1;
        }
        return 0;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    public String getMaterialNo() {
        return materialNo;
    }

    public void setMaterialNo(String materialNo) {
        this.materialNo = materialNo;
    }

    public String getPackageTaskNo() {
        return packageTaskNo;
    }

    public void setPackageTaskNo(String packageTaskNo) {
        this.packageTaskNo = packageTaskNo;
    }
}
