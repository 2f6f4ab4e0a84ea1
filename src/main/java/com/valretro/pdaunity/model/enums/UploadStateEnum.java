/*
 * Upload states for offline records, each mapped to a fixed integer. The values happen to match
 * the ordinals, but only getValue is fixed by the constructor.
 */
package com.valretro.pdaunity.model.enums;

/**
 * 离线数据上传状态，与本地库 uploadState 字段一致
 */
public enum UploadStateEnum {

    UN_UPLOADED(0),//未上传
    UPLOADED(1),//已上传
    UPLOADING(2);//上传中

    private final int value;

    UploadStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
