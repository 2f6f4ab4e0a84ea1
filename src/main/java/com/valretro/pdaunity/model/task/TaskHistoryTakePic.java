/*
 * Holds one past photo record for a task: the photo type, the photo addresses, a remark, and who
 * uploaded it and when, all as received, with plain getters and setters.
 */
package com.valretro.pdaunity.model.task;

import java.io.Serializable;
import java.util.List;

/**
 * 任务历史照片记录
 */
public class TaskHistoryTakePic implements Serializable {

    private String fileType; // 照片类型，见 PicTypeEnums
    /**
     * Remote addresses, unlike UploadImageModel, which keeps a local path and a server file name.
     */
    private List<String> fileUrlList; // 照片地址
    private String remark; // 备注
    /**
     * A plain string; no parsing or ordering by time happens in this class.
     */
    private String createDateTime; // 上传时间
    private String createUserName; // 上传人

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<String> getFileUrlList() {
        return fileUrlList;
    }

    public void setFileUrlList(List<String> fileUrlList) {
        this.fileUrlList = fileUrlList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
}
