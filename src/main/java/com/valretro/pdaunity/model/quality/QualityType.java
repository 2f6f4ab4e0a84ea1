/*
 * A simple id and name pair, used for both the error type list and the error category list.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;

/**
 * 差错类型 / 差错类别
 */
public class QualityType implements Serializable {

    /**
     * The id is a String, so compare it with equals rather than ==.
     */
    private String id; // 类型id
    private String name; // 类型名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
