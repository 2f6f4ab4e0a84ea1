/*
 * Request for creating a print record: it inherits every property of PrintQueryWaybillResp and
 * adds a number, an integer bill type and a print source string.
 */
package com.valretro.pdaunity.modle.req;

import com.valretro.pdaunity.modle.resp.PrintQueryWaybillResp;

/**
 * @desc 创建打印记录请求实体类
 */
public class PrintLabelRecordReq extends PrintQueryWaybillResp {
    private String number;
    /**
     * Primitive int, so an unset bill type reads 0; no range of codes is checked here.
     */
    private int billType;
    private String printSource;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getPrintSource() {
        return printSource;
    }

    public void setPrintSource(String printSource) {
        this.printSource = printSource;
    }
}
