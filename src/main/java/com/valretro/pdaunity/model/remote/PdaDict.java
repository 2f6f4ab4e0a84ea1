/*
 * Data dictionary entry identified by type code and key. It carries the server id and, separately,
 * a local database id.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 数据字典
 */
public class PdaDict implements Serializable {

    private int id;
    /**
     * dicId has a setter but no getter, the opposite of the server id, which has only a getter.
     */
    private int dicId;//本地库中的字典ID
    private String dicCode;//字典类型编码
    private String key;//字典键
    private String value;//字典值

    public int getId() {
        return id;
    }

    public void setDicId(int dicId) {
        this.dicId = dicId;
    }

    public String getDicCode() {
        return dicCode;
    }

    public void setDicCode(String dicCode) {
        this.dicCode = dicCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
