/*
 * Serializable holder pairing a scanned bag number with a list of PdaSite next orgs, with plain
 * accessors only.
 */
package com.valretro.pdaunity.model.tray;

import com.valretro.pdaunity.model.remote.PdaSite;

import java.io.Serializable;
import java.util.List;

public class TrayLoadInfo implements Serializable {

    /**
     * 集包大袋号 也就是扫描的二维码
     */
    private String balconyNo;

    /**
     * setNextOrgList stores the caller's list itself, so later edits to it show through
     * getNextOrgList.
     */
    private List<PdaSite> nextOrgList;

    public String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo(String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public List<PdaSite> getNextOrgList() {
        return nextOrgList;
    }

    public void setNextOrgList(List<PdaSite> nextOrgList) {
        this.nextOrgList = nextOrgList;
    }
}
