/*
 * One page of the network-wide site download: the items on this page and the total count across
 * all pages.
 */
package com.valretro.pdaunity.model.remote;

import java.io.Serializable;
import java.util.List;

/**
 * 全网网点分页数据
 */
public class PdaAllSitePrimaryData implements Serializable {

    private List<PdaAllSite> items;
    private int total;//总条数

    public List<PdaAllSite> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
