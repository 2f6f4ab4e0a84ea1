/*
 * Request body for uploading the result of a seal check on one dispatch. It records where and on
 * which device the scan was made, an optional remark, the result for each seal and the ids of the
 * uploaded pictures. Both lists are stored as given, and their getters return the same references.
 */
package com.valretro.pdaunity.model.center;

import java.io.Serializable;
import java.util.List;

/**
 * 封签核对上传
 */
public class SealCheckFileUpload implements Serializable {

    /**
     * dispatchNo and currentOrgCode identify which dispatch was checked and at which outlet; both
     * are plain strings with no validation here.
     */
    private String dispatchNo; // 调度单号
    private String currentOrgCode; // 当前网点编码
    private String remark; // 备注
    private String scanEquipmentNo; // 扫描设备编号
    private List<SealCheckModel> sealList; // 封签核对结果
    private List<String> pictureUrlList; // 图片id集合

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScanEquipmentNo() {
        return scanEquipmentNo;
    }

    public void setScanEquipmentNo(String scanEquipmentNo) {
        this.scanEquipmentNo = scanEquipmentNo;
    }

    public List<SealCheckModel> getSealList() {
        return sealList;
    }

    public void setSealList(List<SealCheckModel> sealList) {
        this.sealList = sealList;
    }

    public List<String> getPictureUrlList() {
        return pictureUrlList;
    }

    public void setPictureUrlList(List<String> pictureUrlList) {
        this.pictureUrlList = pictureUrlList;
    }
}
