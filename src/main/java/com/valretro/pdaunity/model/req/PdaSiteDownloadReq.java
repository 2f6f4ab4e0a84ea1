/*
 * Paged request for the network-wide site download, filtered by site types and states.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 全网网点下载
 */
public class PdaSiteDownloadReq implements Serializable {

    private int pageNo;
    private int pageSize;
    /**
     * These lists allow several types or states at once, and a null list leaves that filter unset.
     */
    private List<String> type;//网点类型
    private List<Integer> state;//网点状态

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public void setState(List<Integer> state) {
        this.state = state;
    }
}
