/*
 * Tray unload request with optional paging. It holds the tray number and site code, plus paging
 * settings that default to off, page index 1 and page size 10.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TrayUnloadReq implements Serializable {

    private String trayNo;
    private String currentOrgCode;
    /**
     * Paging is off by default, but pageIndex and pageSize keep their defaults either way, so
     * setting only pageFlag to true gives page 1 with size 10. The setters store any int
     * unchecked.
     */
    private boolean pageFlag = false;
    private int pageIndex = 1;
    private int pageSize = 10;

    public  String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo( String trayNo) {
        this.trayNo = trayNo;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public boolean isPageFlag() {
        return pageFlag;
    }

    public void setPageFlag(boolean pageFlag) {
        this.pageFlag = pageFlag;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
