/*
 * One option of a popup picker, stored as a key string and a value string, both null until they
 * are set.
 */
package com.valretro.pdaunity.model.base;

import java.io.Serializable;

/**
 * 弹框选项
 */
public class PopupWindowItem implements Serializable {

    private String key;
    private String value;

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
