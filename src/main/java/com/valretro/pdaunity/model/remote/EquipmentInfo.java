/*
 * Read-only result of a device lookup by serial number. It holds the owning site, device and site
 * status codes, the server time, an entry tag, and the latest version with its upgrade details.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 设备信息（按设备SN查询所属网点及版本信息）
 */
public class EquipmentInfo implements Serializable {

    private String belongSiteCode;//所属网点编码
    private String belongSiteName;//所属网点名称
    /**
     * Only value 1 is given a meaning here (disabled); this class defines no other values.
     */
    private int rdStatus;//设备状态 1 停用
    private int operateType;//网点操作类型 2 非中心
    /**
     * Server time arrives as a string, and nothing here parses it.
     */
    private String currentTime;//服务器当前时间
    private String ingressTag;//入口标识
    private String versionNo;//最新版本号
    private String versionLink;//最新版本下载地址
    private int upgradeStrategy;//升级策略
    private int upgradeWay;//升级方式
    private String upgradeDesc;//升级说明
    private String currentVersionNo;//设备当前上报的版本号

    public String getBelongSiteCode() {
        return belongSiteCode;
    }

    public String getBelongSiteName() {
        return belongSiteName;
    }

    public int getRdStatus() {
        return rdStatus;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getIngressTag() {
        return ingressTag;
    }

    public String getVersionNo() {
        return versionNo;
    }

    /**
     * versionNo is the only field with a setter, so app code can overwrite the latest version
     * number after the lookup.
     */
    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionLink() {
        return versionLink;
    }

    public int getUpgradeStrategy() {
        return upgradeStrategy;
    }

    public int getUpgradeWay() {
        return upgradeWay;
    }

    public String getUpgradeDesc() {
        return upgradeDesc;
    }

    public String getCurrentVersionNo() {
        return currentVersionNo;
    }
}
