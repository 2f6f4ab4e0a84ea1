/*
 * Extends the DispatchReq request with one extra field, scanMan, set and read alongside what
 * DispatchReq carries.
 */
package com.valretro.pdaunity.model.task;

import com.valretro.pdaunity.model.req.DispatchReq;

public class TaskDispatchReq extends DispatchReq {
    private String scanMan;

    public String getScanMan() {
        return scanMan;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }
}
