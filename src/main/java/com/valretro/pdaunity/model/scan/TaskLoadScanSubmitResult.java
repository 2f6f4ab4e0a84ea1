/*
 * Holds what comes back after a loading scan is submitted: the next stop's code and name and the
 * temperature layer code, each a nullable string with no logic attached.
 */
package com.valretro.pdaunity.model.scan;

import java.io.Serializable;

/**
 * 装车扫描提交结果
 */
public class TaskLoadScanSubmitResult implements Serializable {

    private String nextOrgCode; // 下一站编码
    private String nextOrgName; // 下一站名称
    /**
     * Only the code is kept, no name, unlike LoadTaskRepealTray, which carries both the
     * temperature layer code and name.
     */
    private String temperatureRangeCode; // 温层编码

    public String getNextOrgCode() {
        return nextOrgCode;
    }

    public void setNextOrgCode(String nextOrgCode) {
        this.nextOrgCode = nextOrgCode;
    }

    public String getNextOrgName() {
        return nextOrgName;
    }

    public void setNextOrgName(String nextOrgName) {
        this.nextOrgName = nextOrgName;
    }

    public String getTemperatureRangeCode() {
        return temperatureRangeCode;
    }

    public void setTemperatureRangeCode(String temperatureRangeCode) {
        this.temperatureRangeCode = temperatureRangeCode;
    }
}
