/*
 * Query for centers and sites, with switches for permission checking and including the caller's
 * own organisation, plus a type filter, a page size and a status.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 分拨、站点查询
 */
public class CenterStationReq implements Serializable {

    private boolean checkPermission;//是否校验权限
    private boolean containSelf;//是否包含本组织
    private List<String> orgTypes;//组织类型
    /**
     * pageSize is a String here, unlike the int page sizes in other requests, so set it as text
     * such as "100".
     */
    private String pageSize;
    /**
     * A primitive int, so an unset status reads 0 rather than absent.
     */
    private int orgStatus;//组织状态

    public void setCheckPermission(boolean checkPermission) {
        this.checkPermission = checkPermission;
    }

    public void setContainSelf(boolean containSelf) {
        this.containSelf = containSelf;
    }

    public void setOrgTypes(List<String> orgTypes) {
        this.orgTypes = orgTypes;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setOrgStatus(int orgStatus) {
        this.orgStatus = orgStatus;
    }
}
