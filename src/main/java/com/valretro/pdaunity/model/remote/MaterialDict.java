/*
 * Mutable entry in the material-type dictionary: a numeric id, a code prefix, a name and a binding
 * type.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 物资类型字典
 */
public class MaterialDict implements Serializable {

    private int id;
    private String code;//物资编码前缀
    private String name;//物资名称
    /**
     * Despite the "is" prefix, isMerge is a String, not a boolean, so compare it with equals
     * against the MaterialMergeStateEnum values.
     */
    private String isMerge;//绑定类型，见 MaterialMergeStateEnum

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsMerge() {
        return isMerge;
    }

    public void setIsMerge(String isMerge) {
        this.isMerge = isMerge;
    }
}
