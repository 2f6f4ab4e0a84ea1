/*
 * Represents a tray stock-take plan: plan number, cycle, and three tray counts with a state. It
 * extends OrgBaseModel and adds only plain getters and setters.
 */
package com.valretro.pdaunity.model.trayStock;

import com.valretro.pdaunity.model.base.OrgBaseModel;

/**
 * Description :托盘盘点计划实体类
 */
public class TrayTakeStockPlanModel extends OrgBaseModel {

    private String bizNo;            //业务单号（盘点计划单号）
    private String cycle;           // 盘点计划名称(计划周期)
    private int traySum;            // 计划盘点托盘数量
    private int trayScanSum;        // 实际扫描托盘数量
    /**
     * Stored rather than derived: setting traySum to 10 and trayScanSum to 8 leaves trayDiffSum at
     * whatever it was, 0 by default, until it is set itself.
     */
    private int trayDiffSum;        // 差异托盘数量
    /**
     * An int that defaults to 0; the meaning of each value is not defined in this class.
     */
    private int state;              // 状态

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public int getTraySum() {
        return traySum;
    }

    public void setTraySum(int traySum) {
        this.traySum = traySum;
    }

    public int getTrayScanSum() {
        return trayScanSum;
    }

    public void setTrayScanSum(int trayScanSum) {
        this.trayScanSum = trayScanSum;
    }

    /**
     * Returns the stored difference as given by setTrayDiffSum, not one computed from the other
     * two counts.
     */
    public int getTrayDiffSum() {
        return trayDiffSum;
    }

    public void setTrayDiffSum(int trayDiffSum) {
        this.trayDiffSum = trayDiffSum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
