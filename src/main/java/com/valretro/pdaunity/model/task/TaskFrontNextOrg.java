/*
 * A plain code and name pair for a site before or after the current one on a task's route;
 * TaskDispatchPlan holds several lists of these.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;

/**
 * 任务的上一站/下一站网点
 */
public class TaskFrontNextOrg implements Serializable {

    private String orgCode; // 网点编码
    private String orgName; // 网点名称

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
