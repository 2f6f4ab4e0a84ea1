/*
 * Holds one waybill entry for tray scanning as a serializable bean: delivery and scanned counts,
 * organisation and route data, chute and strategy settings, scan records and a list of sub-waybill
 * numbers. Most members are plain getters and setters. Three methods add logic. getNoScanNumber
 * turns deliverNumber and scannedNumber into a remaining count clamped at 0, getTrayPieceNumber
 * counts the subWaybillNoList entries, and clearSubWaybillNoList empties that same list in place.
 * Clearing therefore drops getTrayPieceNumber to 0 until numbers are added or a new list is set.
 * Unlike TaskDispatchWaybill, weight and volume come back exactly as stored, null included.
 */
package com.valretro.pdaunity.model.task;

import com.valretro.pdaunity.model.autoSort.AssScanRecordSub;
import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * Because it implements Serializable, the PdaSite and AssScanRecordSub objects in its lists are
 * written along with it, and Java serialization fails with NotSerializableException if any of them
 * is not serializable.
 */
public class TaskTrayWaybill implements Serializable {

    /**
     * 主运单号
     */
    private String waybillNo;
    /**
     * 开单票数
     */
    private int openWaybillNumber;
    /**
     * 应派件数
     */
    private int deliverNumber;
    /**
     * 已扫描数
     */
    private int scannedNumber;
    /**
     * 下一部门名称
     */
    private String nextOrgName;
    /**
     * 下一部门代码
     */
    private String nextOrgCode;
    /**
     * 下一部门类型
     */
    private int nextOrgType;
    /**
     * 标签
     */
    private String tag;
    /**
     * 重量
     */
    private String weight;
    /**
     * 体积
     */
    private String volume;
    /**
     * 库存件数
     */
    private int stockPiece;
    /**
     * 产品名称
     */
    private String productTypeName;
    /**
     * 产品类型
     */
    private String productTypeCode;
    /**
     * 温度名称
     */
    private String temperatureRangeName;
    /**
     * 温度类型
     */
    private String temperatureRangeCode;

    /**
     * Stored only; unlike TaskDispatchWaybill, no method here compares it with another
     * organisation code.
     */
    private String hewbPriorOrgCode;

    private String hewbPriorOrgName;

    /**
     * 到件部门名称
     */
    private String endOrgName;
    /**
     * 到件部门代码
     */
    private String endOrgCode;

    /**
     * 发运状态
     */
    private String transportStatus;

    /**
     * Route sites as PdaSite objects, returned by reference and null until set.
     */
    private List<PdaSite> nextRouteList;

    /**
     * Stored as given; TaskLoadDispatchWaybill carries its own dispatchNo, and nothing here keeps
     * the two in step.
     */
    private String dispatchNo;


    /**
     * Kept apart from scanData and subWaybillNoList; no method here copies one into another.
     */
    private String subWaybillNo;

    /**
     * 车签号
     */
    private String carLine;

    /**
     * 月台号
     */
    private String balconyNo;
    /**
     * 扫描子单号
     */
    private String scanData;

    /**
     * 总件数
     */
    private int totalCargoCount;

    private String scanEquipmentNo;
    /**
     * 是否扫描过
     */
    private boolean isScanSon = false;

    private String operateId;

    /**
     * 滑槽号
     */
    private String chuteCode;
    /**
     * 滑槽名称
     */
    private String chuteName;
    /**
     * 滑道类型
     */
    private String chuteType;
    /**
     * 规则类型
     */
    private String ruleType;
    /**
     * 策略配置ID
     */
    private String strategyConfigId;

    private String materialNo;

    /**
     * 任务号
     */
    private String packageTaskNo;

    /**
     * 所属子单号
     */
    private String packageSubWaybillNo;

    /**
     * Scan records as AssScanRecordSub objects; they are separate from subWaybillNoList, so
     * getTrayPieceNumber does not count them.
     */
    private List<AssScanRecordSub> waybillList;

    /**
     * Source for getTrayPieceNumber and target of clearSubWaybillNoList. A list passed to
     * setSubWaybillNoList must support clear, because an unmodifiable or fixed-size list throws
     * UnsupportedOperationException there.
     */
    private List<String> subWaybillNoList;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    /**
     * No derived method uses openWaybillNumber; it is returned exactly as stored.
     */
    public int getOpenWaybillNumber() {
        return openWaybillNumber;
    }

    public void setOpenWaybillNumber(int openWaybillNumber) {
        this.openWaybillNumber = openWaybillNumber;
    }

    public int getDeliverNumber() {
        return deliverNumber;
    }

    public void setDeliverNumber(int deliverNumber) {
        this.deliverNumber = deliverNumber;
    }

    public int getScannedNumber() {
        return scannedNumber;
    }

    /**
     * No check against deliverNumber: a larger value is accepted, and getNoScanNumber then reports
     * 0.
     */
    public void setScannedNumber(int scannedNumber) {
        this.scannedNumber = scannedNumber;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public int getNextOrgType() {
        return nextOrgType;
    }

    public void setNextOrgType(int nextOrgType) {
        this.nextOrgType = nextOrgType;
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


    public List<String> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    public void setSubWaybillNoList(List<String> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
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

    public String getHewbPriorOrgCode() {
        return hewbPriorOrgCode;
    }

    public void setHewbPriorOrgCode(String hewbPriorOrgCode) {
        this.hewbPriorOrgCode = hewbPriorOrgCode;
    }

    public String getHewbPriorOrgName() {
        return hewbPriorOrgName;
    }

    public void setHewbPriorOrgName(String hewbPriorOrgName) {
        this.hewbPriorOrgName = hewbPriorOrgName;
    }

    /**
     * Returns the pieces still to scan, never below 0. With deliverNumber 10 and scannedNumber 4
     * it returns 6; with 3 and 5 the difference is -2, so it returns 0.
     */
    public int getNoScanNumber() {
        int scanNumber = deliverNumber - scannedNumber;
        if (scanNumber < 0) {
            return 0;
        }
        return deliverNumber - scannedNumber;
    }

    /**
     * Counts every entry of subWaybillNoList, duplicates included, and returns 0 for a null or
     * empty list. For example, ["S1", "S2", "S1"] yields 3.
     */
    public int getTrayPieceNumber() {
        if (subWaybillNoList != null) {
            return subWaybillNoList.size();
        }
        return 0;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored weight unchanged, so null or "" can come back, unlike
     * TaskDispatchWaybill.getWeight, which turns those into "0".
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Like getWeight, it has no default: null stays null.
     */
    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public int getStockPiece() {
        return stockPiece;
    }

    public void setStockPiece(int stockPiece) {
        this.stockPiece = stockPiece;
    }

    /**
     * Empties the existing list in place rather than replacing it, so any other holder of the same
     * list sees it emptied too. A null list stays null and nothing is thrown.
     */
    public void clearSubWaybillNoList() {
        if (subWaybillNoList != null) {
            subWaybillNoList.clear();
        }
    }

    /**
     * False on a new instance because of the explicit initialiser; only setScanSon changes it.
     */
    public boolean isScanSon() {
        return isScanSon;
    }

    public void setScanSon(boolean scanSon) {
        isScanSon = scanSon;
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

    public String getEndOrgCode() {
        return endOrgCode;
    }

    public void setEndOrgCode(String endOrgCode) {
        this.endOrgCode = endOrgCode;
    }

    public String getEndOrgName() {
        return endOrgName;
    }

    public void setEndOrgName(String endOrgName) {
        this.endOrgName = endOrgName;
    }


    public List<PdaSite> getNextRouteList() {
        return nextRouteList;
    }

    public void setNextRouteList(List<PdaSite> nextRouteList) {
        this.nextRouteList = nextRouteList;
    }

    public String getSubWaybillNo() {
        return subWaybillNo;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }

    public String getTransportStatus() {
        return transportStatus;
    }

    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }

    /**
     * Independent of deliverNumber and subWaybillNoList; no method here derives one from another.
     */
    public int getTotalCargoCount() {
        return totalCargoCount;
    }

    public void setTotalCargoCount(int totalCargoCount) {
        this.totalCargoCount = totalCargoCount;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public String getChuteCode() {
        return chuteCode;
    }

    public void setChuteCode(String chuteCode) {
        this.chuteCode = chuteCode;
    }

    public String getChuteName() {
        return chuteName;
    }

    public void setChuteName(String chuteName) {
        this.chuteName = chuteName;
    }

    public String getChuteType() {
        return chuteType;
    }

    public void setChuteType(String chuteType) {
        this.chuteType = chuteType;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getStrategyConfigId() {
        return strategyConfigId;
    }

    public void setStrategyConfigId(String strategyConfigId) {
        this.strategyConfigId = strategyConfigId;
    }

    /**
     * Returns the stored list reference; null until setWaybillList is called.
     */
    public List<AssScanRecordSub> getWaybillList() {
        return waybillList;
    }

    public void setWaybillList(List<AssScanRecordSub> waybillList) {
        this.waybillList = waybillList;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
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

    public String getPackageSubWaybillNo() {
        return packageSubWaybillNo;
    }

    public void setPackageSubWaybillNo(String packageSubWaybillNo) {
        this.packageSubWaybillNo = packageSubWaybillNo;
    }
}
