/*
 * Upload of stay-in-warehouse scans: the batch of KeepStayModel records plus the device serial
 * number.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.stay.KeepStayModel;

import java.io.Serializable;
import java.util.List;

/**
 * 留仓扫描上传
 */
public class KeepStorageAddReq implements Serializable {

    private List<KeepStayModel> addList;
    private String sn;//设备SN

    /**
     * Stores the list reference itself, not a copy.
     */
    public void setAddList(List<KeepStayModel> addList) {
        this.addList = addList;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
