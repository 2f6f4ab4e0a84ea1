/*
 * Reports trays moving into or out of storage: the current and next organization, the storage
 * area, the dispatch number, the dock number, the scanning device and operator, the scan time, and
 * the trays involved. Every field is written through its setter and none has a getter in this
 * class.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 托盘出入库上传
 */
public class TrayMoveUploadReq implements Serializable {

    private String currentOrgCode;
    private String currentOrgName;
    private String scanEquipmentNo;
    private String scanOperatorName;
    private String scanOperatorNo;
    private String nextOrgCode;
    private String nextOrgName;
    private String numberCode;//库区编码
    private String numberName;//库区名称
    private String dispatchNo;
    /**
     * A primitive int, so an unset dock number reads as 0 rather than null, and a dock numbered 0
     * cannot be told apart from one never set.
     */
    private int balconyNo;//月台号
    /**
     * Kept as a string; this class does no parsing or format check on the time.
     */
    private String scanTrayTime;
    /**
     * Stored by reference; both null and an empty list are accepted without complaint.
     */
    private List<String> trayNoList;

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public void setCurrentOrgName(String currentOrgName) {
        this.currentOrgName = currentOrgName;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public void setScanOperatorName(String scanOperatorName) {
        this.scanOperatorName = scanOperatorName;
    }

    public void setScanOperatorNo(String scanOperatorNo) {
        this.scanOperatorNo = scanOperatorNo;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public void setNumberCode(String numberCode) {
        this.numberCode = numberCode;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public void setBalconyNo(int balconyNo) {
        this.balconyNo = balconyNo;
    }

    public void setScanTrayTime(String scanTrayTime) {
        this.scanTrayTime = scanTrayTime;
    }

    public void setTrayNoList(List<String> trayNoList) {
        this.trayNoList = trayNoList;
    }
}
