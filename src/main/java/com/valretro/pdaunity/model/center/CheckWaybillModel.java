/*
 * Request body that asks whether the given bill numbers exist, checking all of them as one bill
 * type. billType is a primitive int, so an unset type reads as 0.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

/**
 * 单号校验请求（校验子单是否存在）
 */
public class CheckWaybillModel implements Serializable {

    private List<String> billNos; // 单号集合
    private int billType; // 单据类型，见 WaybillStateEnum

    public List<String> getBillNos() {
        return billNos;
    }

    public void setBillNos(List<String> billNos) {
        this.billNos = billNos;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }
}
