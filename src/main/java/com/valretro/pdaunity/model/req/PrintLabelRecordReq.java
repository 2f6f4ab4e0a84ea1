/*
 * Reuses every field of PrintQueryWaybillResp and adds the printed number, a bill type code and
 * the print source, forming a record of one print.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.resp.PrintQueryWaybillResp;

public class PrintLabelRecordReq extends PrintQueryWaybillResp {
    /**
     * 运单/货签号
     */
    private String number;
    /**
     * 打印类型 1=发件 2=到件 3=退件
     */
    private int billType;
    /**
     * 打印渠道
     */
    private String  printSource;


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getBillType() {
        return billType;
    }

    /**
     * Bill type reads 0 until set, and the setter accepts any int, not only the three codes listed
     * above.
     */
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
