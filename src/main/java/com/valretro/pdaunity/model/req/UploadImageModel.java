/*
 * Pairs a local image path with its image type and the server-side file name, and offers a static
 * helper that flattens two lists of these into plain paths.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * The local paths of the uploaded files, then of the ones still queued, in that order.
     */
    public static List<String> filePaths(List<UploadImageModel> uploaded, List<UploadImageModel> queued) {
        List<String> paths = new ArrayList<>();
        // Uploaded paths are added first so they come before queued ones; a null list argument
        // throws a NullPointerException, while a null path inside a list is copied as null.
        for (UploadImageModel file : uploaded) {
            paths.add(file.getFilePath());
        }
        // Example: uploaded holds paths a and b, queued holds c, giving [a, b, c]; a path present
        // in both lists appears twice.
        for (UploadImageModel file : queued) {
            paths.add(file.getFilePath());
        }
        return paths;
    }
}
