/*
 * Groups dispatch scans recorded offline into one request built from local data. A single header
 * holds the scan type, operator, dispatch number, vehicle, selected and current site, balcony
 * number, loaders and device. It is followed by a list of candidate sites and a list of scanned
 * waybill entries as OfflineDispatchScanModel items. The class only holds these values behind
 * plain accessors and does no grouping or checking of its own.
 */
package com.valretro.pdaunity.modle.req;

import com.valretro.pdaunity.modle.center.OfflineDispatchScanModel;
import com.valretro.pdaunity.modle.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

/**
 * Description 离线派送扫描数据, 组装本地数据
 */
public class OfflineDispatchScanDataReq implements Serializable {

    /**
     * 扫描类型 0:派送发货 1:派送卸车
     */
    private int scanType;

    /**
     * 扫描人ID 派送人
     */
    private String scanOperator;

    /**
     * 业务处理编码
     */
    private String dispatchNo;

    /**
     * 车牌号/车次号
     */
    private String carLine;

    /**
     * 车载号
     */
    private String carNo;

    /**
     * 选中站点编码
     */
    private String selectOrgCode;

    /**
     * 选中站点名称
     */
    private String selectOrgName;

    /**
     * 阳台单号
     */
    private String balconyNo;

    /**
     * 装卸员工-组装数据拼接id-name
     */
    private String stevedoreName;

    /**
     * 当前扫描设备号
     */
    private String scanEquipmentNo;

    /**
     * 当前站点编号
     */
    private String orgCode;

    /**
     * 当前站点名称
     */
    private String orgName;

    /**
     * 站点集合
     */
    private List<PdaSite> nextOrgList;

    /**
     * 运单号/子运单号集合
     */
    private List<OfflineDispatchScanModel> subWaybillNoList;

    public int getScanType() {
        return scanType;
    }

    /**
     * Takes any int. Only 0 (dispatch shipping) and 1 (dispatch unloading) are documented, and an
     * unset request reads 0.
     */
    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getScanOperator() {
        return scanOperator;
    }

    public void setScanOperator(String scanOperator) {
        this.scanOperator = scanOperator;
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

    public String getCarNo() {
        return carNo;
    }

    /**
     * Kept apart from carLine: carLine holds the plate or trip number, and carNo holds the
     * vehicle-mounted number.
     */
    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getSelectOrgCode() {
        return selectOrgCode;
    }

    /**
     * The selected site, distinct from orgCode and orgName, which name the site where the scan
     * happens.
     */
    public void setSelectOrgCode(String selectOrgCode) {
        this.selectOrgCode = selectOrgCode;
    }

    public String getSelectOrgName() {
        return selectOrgName;
    }

    public void setSelectOrgName(String selectOrgName) {
        this.selectOrgName = selectOrgName;
    }

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public String getStevedoreName() {
        return stevedoreName;
    }

    /**
     * Loaders are packed into this one String as id-name pairs rather than a list, so whoever
     * fills it must join them and any reader must split them.
     */
    public void setStevedoreName(String stevedoreName) {
        this.stevedoreName = stevedoreName;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public List<PdaSite> getNextOrgList() {
        return nextOrgList;
    }

    public void setNextOrgList(List<PdaSite> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }

    public List<OfflineDispatchScanModel> getSubWaybillNoList() {
        return subWaybillNoList;
    }

    /**
     * Stores the list reference as given. Each element is an OfflineDispatchScanModel, not a plain
     * number String as in DispatchScanReq.
     */
    public void setSubWaybillNoList(List<OfflineDispatchScanModel> subWaybillNoList) {
        this.subWaybillNoList = subWaybillNoList;
    }
}
