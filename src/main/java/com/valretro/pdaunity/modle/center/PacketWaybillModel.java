/*
 * Extends WaybillModel with an operation code and a scan time, and turns the code into a display
 * label.
 */
package com.valretro.pdaunity.modle.center;

public class PacketWaybillModel extends WaybillModel {

    /*
     1新增
     2剔除
     */
    private int operateType;
    private String scanTime;

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * Any code other than 1 or 2, including the default 0, returns an empty string rather than
     * null.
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
