/*
 * One attachment to an error report: the stored file id, the original file name and the file's
 * address.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;

/**
 * 差错附件
 */
public class UploadFile implements Serializable {

    /**
     * Despite its name, fileName holds the stored file id, and the name the user sees sits in
     * originFileName.
     */
    private String fileName; // 文件名（存储的文件id）
    private String originFileName; // 原文件名
    private String fileUrl; // 文件地址

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOriginFileName() {
        return originFileName;
    }

    public void setOriginFileName(String originFileName) {
        this.originFileName = originFileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
