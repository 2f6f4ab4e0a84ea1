/*
 * Describes one operation on a single item and is used as an element of BagManageOperatesModel's
 * operateHewbNos list. It holds the hewbNo, the operation type code and the raw scanned data, all
 * as unchecked strings.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;

public class BagManageItemModel implements Serializable {
    private String hewbNo;
    private String operateType;
    private String scanData;

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getScanData() {
        return scanData;
    }

    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
