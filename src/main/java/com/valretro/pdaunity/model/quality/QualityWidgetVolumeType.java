/*
 * Code and name pair for one weight-or-volume error declaration type. Both are strings with plain
 * accessors.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;

/**
 * 重量体积差错申报类型
 */
public class QualityWidgetVolumeType implements Serializable {

    /**
     * Both fields stay null until set, so readers should null-check before comparing with equals.
     */
    private String typeCode; // 类型编码
    private String typeName; // 类型名称

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
