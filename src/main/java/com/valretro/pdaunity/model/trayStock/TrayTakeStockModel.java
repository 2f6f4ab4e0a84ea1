/*
 * Wraps a tray stock total together with a list of stock-take plans.
 */
package com.valretro.pdaunity.model.trayStock;

import java.io.Serializable;
import java.util.List;

public class TrayTakeStockModel implements Serializable {

    /**
     * The total is kept as a String, not a number, so any arithmetic must parse it first.
     */
    private String trayStockSum;
    private List<TrayTakeStockPlanModel> list;

    public String getTrayStockSum() {
        return trayStockSum;
    }

    public void setTrayStockSum(String trayStockSum) {
        this.trayStockSum = trayStockSum;
    }

    /**
     * Returns the stored reference, which is null until setList is called.
     */
    public List<TrayTakeStockPlanModel> getList() {
        return list;
    }

    public void setList(List<TrayTakeStockPlanModel> list) {
        this.list = list;
    }
}
