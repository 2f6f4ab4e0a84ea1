/*
 * Collects what one dispatch scan sends: the scanned barcode and waybill numbers, the current,
 * prior and next sites, the operator and device, the goods and temperature type, bag data, loaders
 * and a revoke flag. Each field sits behind a plain getter and setter, with no validation and no
 * derived values. Three int fields start at set defaults: bagStatus 0, bagType -1 and revoked 0.
 * The list fields hold whatever references the caller sets.
 */
package com.valretro.pdaunity.modle.req;

import com.valretro.pdaunity.modle.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class DispatchScanReq implements Serializable {

    /**
     * 运单号/子单号 [扫描的条码]
     */
    private String   ewbNo;

    /**
     * 下站站点编码 [父级所选站点编码]
     */
    private String   nextOrgCode;

    /**
     * 操作时间 [yyyy-MM-dd HH:mm:ss,SSS]
     */
    private String   scanTime;

    /**
     * 派送单号
     */
    private String   dispatchNo;

    /**
     * 新干线单号-卸车，	老干线单号-装车 [车次]
     */
    private String   carLine;

    /**
     * 扫描数据（二维码 或 运单号/子单号）
     */
    private String   scanData;

    /**
     * 操作者编号[用户编号]
     */
    private String   scanOperatorNo;

    /**
     * 操作者名称 [用户名称]
     */
    private String   scanOperatorName;

    /**
     * 当前站点编码
     */
    private String   currentOrgCode;

    /**
     * 当前站点名称
     */
    private String   currentOrgName;

    /**
     * PDA编号
     */
    private String   scanEquipment;

    /**
     * 主单号
     */
    private String   mainEwbNo;

    /**
     * 上一站点编码
     */
    private String   priorOrgCode;

    /**
     * 上一站点名称
     */
    private String   priorOrgName;

    /**
     * 货物类型编码（业务类型编码）
     */
    private String   productTypeCode;

    /**
     * 货物类型名称（业务类型名称）
     */
    private String   productTypeName;

    /**
     * 温区名称： 常温差温冷8-15度
     */
    private String   temperatureRangeName;

    /**
     * 温区代码
     */
    private String   temperatureRangeCode;

    /**
     * 袋号
     */
    private String   bagNo;

    /**
     * 袋子状态
     */
    private int      bagStatus = 0;

    /**
     * 袋子类型
     * -1: 初始值
     * 0: 干线
     * 1: 短驳
     */
    private int      bagType   = -1;

    /**
     * 派送-卸车-目的站点编码
     */
    private String   targetDisOrgCode;

    /**
     * 子运单号集合
     */
    private List<String> subWaybillNoList;

    /**
     * 包裹在多个站点时,多个站点
     */
    private List<PdaSite> nextOrgList;

    /**
     * *** 撤销 ***
     * 0：单票扫描
     * 1：反扫撤销
     */
    private int      revoked = 0;  // 非撤销

    /**
     * 阳台单号/道口编号
     */
    private String   balconyNo;

    /**
     * 装卸员编号/名称
     */
    private List<ScanEmployee> loaderList;

    public String getEwbNo() {
        return ewbNo;
    }

    /**
     * Holds the barcode as a waybill or sub-waybill number, while scanData may hold a QR code
     * instead, so the two values can differ for one scan.
     */
    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    /**
     * Reads the nextOrgName field, which is declared just below these accessors. Java allows a
     * field to follow the methods that use it.
     */
    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    /**
     * Declared after its accessors, it still starts as null like the other String fields.
     */
    private String nextOrgName;           // 下站站点名称

    public String getScanTime() {
        return scanTime;
    }

    /**
     * Stored as the String given. Nothing here checks the documented pattern, including the comma
     * before the milliseconds.
     */
    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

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

    public String getScanOperatorNo() {
        return scanOperatorNo;
    }

    public void setScanOperatorNo(String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
    }

    public String getScanOperatorName() {
        return scanOperatorName;
    }

    public void setScanOperatorName(String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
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

    public String getMainEwbNo() {
        return mainEwbNo;
    }

    /**
     * The main waybill number, kept apart from ewbNo, which may be a sub-waybill number.
     */
    public void setMainEwbNo(String mainEwbNo) {
        this.mainEwbNo = mainEwbNo;
    }

    public String getPriorOrgCode() {
        return priorOrgCode;
    }

    public void setPriorOrgCode(String priorOrgCode) {
        this.priorOrgCode = priorOrgCode;
    }

    public String getPriorOrgName() {
        return priorOrgName;
    }

    public void setPriorOrgName(String priorOrgName) {
        this.priorOrgName = priorOrgName;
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

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    /**
     * Returns 0 until set, from the field initializer.
     */
    public int getBagStatus() {
        return bagStatus;
    }

    public void setBagStatus(int bagStatus) {
        this.bagStatus = bagStatus;
    }

    /**
     * Returns -1 until set. Keeping -1 as the initial value separates an unset bag type from 0,
     * which already means trunk line.
     */
    public int getBagType() {
        return bagType;
    }

    /**
     * Accepts any int. Nothing here limits the value to -1, 0 or 1.
     */
    public void setBagType(int bagType) {
        this.bagType = bagType;
    }

    public String getTargetDisOrgCode() {
        return targetDisOrgCode;
    }

    public void setTargetDisOrgCode(String targetDisOrgCode) {
        this.targetDisOrgCode = targetDisOrgCode;
    }

    public List<String> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    /**
     * Stores the list itself, not a copy, so later changes by the caller show through
     * getSubWaybillNoList.
     */
    public void setSubWaybillNoList(List<String> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }

    public List<PdaSite> getNextOrgList() {
        return nextOrgList;
    }

    /**
     * Used when one parcel belongs to several sites, next to the single nextOrgCode and
     * nextOrgName pair. The list reference is stored as given.
     */
    public void setNextOrgList(List<PdaSite> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }

    /**
     * Reads 0 unless changed, so a scan counts as a normal single scan until setRevoked(1) marks
     * it as a reverse-scan undo.
     */
    public int getRevoked() {
        return revoked;
    }

    /**
     * Takes any int. Only 0 and 1 are documented.
     */
    public void setRevoked(int revoked) {
        this.revoked = revoked;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public List<ScanEmployee> getLoaderList() {
        return loaderList;
    }

    /**
     * Each entry is a ScanEmployee, and the list reference is stored as given.
     */
    public void setLoaderList(List<ScanEmployee> loaderList) {
        this.loaderList = loaderList;
    }

    public String getScanData() {
        return scanData;
    }

    /**
     * Stores the raw scanned content without trimming or parsing.
     */
    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
