/*
 * Adds a list of OfflineDispatchPlanModel items to the state inherited from PageBase.
 */
package com.valretro.pdaunity.model.offline;

import com.valretro.pdaunity.model.base.PageBase;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;

import java.util.List;

public class OfflineResult extends PageBase {
    /**
     * Package-private, so classes in this package can read or replace the list without the
     * accessors.
     */
    List<OfflineDispatchPlanModel> items;

    public List<OfflineDispatchPlanModel> getItems() {
        return items;
    }

    public void setItems(List<OfflineDispatchPlanModel> items) {
        this.items = items;
    }
}
