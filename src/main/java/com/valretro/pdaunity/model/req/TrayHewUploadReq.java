package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * Request tying a tray number to a list of strings named hewbNos, plus one boolean that defaults
 * to false.
 */
public class TrayHewUploadReq implements Serializable {
    private String trayNo;
    private List<String> hewbNos;
    /**
     * Read through getIsAllMerge and written through setAllMerge; both methods act on this one
     * field.
     */
    private boolean isAllMerge;

    public  String getTrayNo() {
        return trayNo;
    }

    public void setTrayNo( String trayNo) {
        this.trayNo = trayNo;
    }

    public List<String> getHewbNos() {
        return hewbNos;
    }

    public void setHewbNos(List<String> hewbNos) {
        this.hewbNos = hewbNos;
    }

    public boolean getIsAllMerge() {
        return isAllMerge;
    }

    public void setAllMerge(boolean allMerge) {
        isAllMerge = allMerge;
    }
}
