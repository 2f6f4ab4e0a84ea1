/*
 * Carries a photo upload or photo query for loading and unloading tasks: the dispatch numbers, the
 * current site, the business type, and the photos grouped by photo type. The lookup method finds
 * one group by its type so callers can read or change that group without scanning the list
 * themselves.
 */
package com.valretro.pdaunity.model.task;

import com.valretro.pdaunity.model.TackPicModel;

import java.io.Serializable;
import java.util.List;

/**
 * 装卸车任务照片上传/查询请求
 */
public class TaskDispatchTakePicReq implements Serializable {

    private List<String> dispatchNoList; // 调度单号
    private String currentOrgCode; // 当前网点编码
    private String businessType; // 业务类型
    private List<TackPicModel> uploadFileList; // 照片，按照片类型分组

    public List<String> getDispatchNoList() {
        return dispatchNoList;
    }

    public void setDispatchNoList(List<String> dispatchNoList) {
        this.dispatchNoList = dispatchNoList;
    }

    public String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode(String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public List<TackPicModel> getUploadFileList() {
        return uploadFileList;
    }

    public void setUploadFileList(List<TackPicModel> uploadFileList) {
        this.uploadFileList = uploadFileList;
    }

    /**
     * 取 uploadFileList 中照片类型为 picType 的一组；列表为空或没有这一类型时返回 null。
     */
    public TackPicModel getTackPicByPicType(String picType) {
        // Checked first so a request built without any photos returns null instead of throwing.
        if (uploadFileList == null) {
            return null;
        }
        for (TackPicModel tackPic : uploadFileList) {
            // The entry's type is null-checked before equals, so a group without a type is skipped
            // instead of throwing, and a null picType never matches. When two groups share a type,
            // the first one in list order is returned.
            if (tackPic.getFileType() != null && tackPic.getFileType().equals(picType)) {
                return tackPic;
            }
        }
        return null;
    }
}
