package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 图片上传信息
 */
public class UploadImageModel implements Serializable {

    private String filePath;//本地图片路径
    private String fileType;//图片类型
    private String fileId;//服务器文件名

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
