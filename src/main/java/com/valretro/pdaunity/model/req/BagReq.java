/*
 * Holds bag request data as plain mutable fields with getters and setters, and is serializable
 * through java.io.Serializable. CheckPackagingBagReq and DeleteBagReq extend it with their own
 * fields.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class BagReq implements Serializable {
    private String bagNo;
    /**
     * num is a primitive int, so an unset count reads 0 rather than null, and an omitted count
     * cannot be told from an explicit zero.
     */
    private int num;
    private String dataSource;
    private String snCode;
    private String orgCode;
    private String hewbNo;
    private String ewbNo;

    public String getBagNo() {
        return bagNo;
    }

    public void setBagNo(String bagNo) {
        this.bagNo = bagNo;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }
}
