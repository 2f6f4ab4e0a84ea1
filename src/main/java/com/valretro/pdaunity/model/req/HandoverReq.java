/*
 * Query for handover documents: search text, current organisation, download type, type, status and
 * sub-waybill number, all strings set through setters.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 交接单查询
 */
public class HandoverReq implements Serializable {

    /**
     * Every field stays null until set, so a caller can fill only the criteria it needs.
     */
    private String searchStr;//查询内容
    private String currentOrgCode;
    private String downloadType;//下载类型
    private String type;
    private String status;//状态
    private String subWaybillNo;//子单号

    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubWaybillNo(String subWaybillNo) {
        this.subWaybillNo = subWaybillNo;
    }
}
