/*
 * Local record of a photo queued for offline upload: its database id, local path, server file id,
 * upload state and picture type.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

/**
 * 离线图片上传信息
 */
public class OfflineUploadImageModel implements Serializable {

    private int id;//本地库ID
    private String filePath;//本地图片路径
    /**
     * Stays null until set, which marks a file that has not yet been given a server name.
     */
    private String fileId;//服务器文件名
    /**
     * A plain int holding an UploadStateEnum value: 0 for not uploaded, 1 for uploaded, 2 for
     * uploading. The default of 0 therefore means not uploaded.
     */
    private int uploadState;//上传状态，见 UploadStateEnum
    /**
     * Also a plain int, compared against TakePictureEnum values.
     */
    private int pictureType;//图片类型，见 TakePictureEnum

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getPictureType() {
        return pictureType;
    }

    public void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }
}
