/*
 * Describes one dispatch entry with its dispatch number, car line, license plate and a list of
 * TaskFrontNextOrg records, all exposed through plain getters and setters. QueryTrayInfoReq holds
 * a list of these in its dispatchList field.
 */
package com.valretro.pdaunity.model.req;

import com.valretro.pdaunity.model.task.TaskFrontNextOrg;

import java.util.List;

public class TaskDispatchCarLine {
     private String dispatchNo;
     private String carLine;
     private String licensePlate;

     /**
      * Null until set; the setter keeps the given list reference and does not copy it.
      */
     private List<TaskFrontNextOrg> frontNextOrgList;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCarLine() {
        return carLine;
    }

    public void setCarLine(String carLine) {
        this.carLine = carLine;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public List<TaskFrontNextOrg> getFrontNextOrgList() {
        return frontNextOrgList;
    }

    public void setFrontNextOrgList(List<TaskFrontNextOrg> frontNextOrgList) {
        this.frontNextOrgList = frontNextOrgList;
    }
}
