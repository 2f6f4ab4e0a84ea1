/*
 * Upload states for scan data. Each pairs an integer stored in the local database with a display
 * label, and a reverse lookup maps the integer back to its constant.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 扫描数据上传状态，与本地库 uploadStatus 字段一致
 */
public enum UploadStatus {

    TO_UPLOAD(0, "待上传"),
    UPLOAD_SUCCESS(1, "上传成功"),
    UPLOAD_FAIL(2, "上传失败");

    private int value;

    private String name;

    UploadStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * 按状态值查找，未知值返回 null
     */
    public static UploadStatus getEnumByValue(int value) {
        // Scans all three constants in turn. For example, 2 returns UPLOAD_FAIL, while 5 matches
        // nothing and yields null, so callers must null-check.
        for (UploadStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
