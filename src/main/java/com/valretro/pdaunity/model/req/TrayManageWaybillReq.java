/*
 * Bundles one upload of sub-waybill changes for a tray: the tray number, the operating
 * organization and creator, the operation time as a plain string, and the list of per-sub-waybill
 * operation records. Every value arrives through a setter and is stored as given, with no checks.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.tray.TrayManageWaybillModel;

import java.io.Serializable;
import java.util.List;

/**
 * 托内子单管理上传
 */
public class TrayManageWaybillReq implements Serializable {

    private String trayNo;
    private String orgCode;
    private String orgName;
    private String creator;
    private String time;//操作时间
    /**
     * For Java serialization of this request to succeed, the list passed in and every
     * TrayManageWaybillModel in it must also be serializable.
     */
    private List<TrayManageWaybillModel> operateHewbNos;//子单操作记录

    public void setTrayNo(String trayNo) {
        this.trayNo = trayNo;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOperateHewbNos(List<TrayManageWaybillModel> operateHewbNos) {
        this.operateHewbNos = operateHewbNos;
    }
}
