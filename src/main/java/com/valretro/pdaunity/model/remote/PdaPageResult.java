/*
 * Generic page result that holds rows of type T under either items or list, plus the total row
 * count.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;

/**
 * 分页结果
 */
public class PdaPageResult<T> implements Serializable {

    private T items;
    private T list;
    private int total;//总条数

    public T getItems() {
        return items;
    }

    public T getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
