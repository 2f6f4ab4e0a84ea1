/*
 * Serializable list item holding only a title. The no-argument constructor leaves the title null,
 * and the other constructor sets it.
 */
package com.valretro.pdaunity.model.base;

import java.io.Serializable;

/**
 * 列表项基础模型
 */
public class BaseItemModel implements Serializable {

    private String title;//标题

    public BaseItemModel() {
    }

    public BaseItemModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
