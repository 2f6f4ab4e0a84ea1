/*
 * Groups the server file names of task photos that share one photo type.
 */
package com.valretro.pdaunity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务照片，同一类型的照片归为一组
 */
public class TackPicModel implements Serializable {

    private String fileType;//照片类型，见 PicTypeEnums
    private String remark;//备注，只有其他类型才有
    /**
     * Starts as an empty list, so file names can be added through getFileNameList without a null
     * check; the getter returns this same list.
     */
    private List<String> fileNameList = new ArrayList<>();//服务器文件名

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getFileNameList() {
        return fileNameList;
    }
}
