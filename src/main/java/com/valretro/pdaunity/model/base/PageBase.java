/*
 * Read-only paging state: the current page and the total page count, both 0 until filled.
 */
package com.valretro.pdaunity.model.base;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageBase implements Serializable {

    private int currentPage;//当前页
    private int totalPage;//总页数

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
