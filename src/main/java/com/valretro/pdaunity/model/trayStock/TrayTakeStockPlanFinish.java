/*
 * Serializable record that closes a tray stock-take plan, named by bizNo and cycle, together with
 * the operator and the plan's state.
 */
package com.valretro.pdaunity.model.trayStock;

import java.io.Serializable;

/**
 * 托盘盘库计划完结
 */
public class TrayTakeStockPlanFinish implements Serializable {

    private String bizNo; // 盘点计划单号
    private String cycle; // 盘点计划名称(计划周期)
    private String creator; // 操作人员
    /**
     * This is an int, so a state that was never set reads 0.
     */
    private int state; // 计划状态，见 TrayTakeStockEnum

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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
