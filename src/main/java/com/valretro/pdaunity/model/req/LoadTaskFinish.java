/*
 * Marks loading tasks as finished. It carries one or more dispatch numbers, the current
 * organisation, and the code and name of the logged-in user.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.List;

/**
 * 装车任务完成
 */
public class LoadTaskFinish implements Serializable {

    /**
     * A list, so several dispatch orders can be finished in one request. The reference is stored
     * as given.
     */
    private List<String> dispatchNoList;//调度单号
    private String currentOrgCode;
    private String loginCode;
    private String loginName;

    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
