/*
 * Extends WaybillModel with an operation type and a scan time for multi-package waybills, plus a
 * display name for the operation.
 */
package com.valretro.pdaunity.model.center;

/**
 * 多包运单数据
 */
public class PacketWaybillModel extends WaybillModel {
    /**
     *  1.新增 2.剔除
     */
    private int operateType;

    /**
     * 多包的扫描时间
     */
    private String scanTime;

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * Only 1 and 2 have names; any other value, including the default 0, yields an empty string.
     */
    public String getOperateTypeName() {
        if (operateType == 1) {
            return "新增";
        } else if (operateType == 2) {
            return "剔除";
        }
        return "";
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }
}
