/*
 * Carries the waybill number returned after an order is turned into a waybill; read it through
 * getEwbNo.
 */
package com.valretro.pdaunity.activity.receive.entity;

import java.io.Serializable;

/**
 * 订单转运单结果
 */
public class OrderConvertWaybillResult implements Serializable {

    private String ewbNo; // 运单号（与转单请求的 ewbNo 相同）

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }
}
