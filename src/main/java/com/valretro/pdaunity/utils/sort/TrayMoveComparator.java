/*
 * Sorts tray moves by stock duration in descending order, so the longest-stored tray comes first.
 */
package com.valretro.pdaunity.utils.sort;

import com.valretro.pdaunity.model.tray.TaskTrayMoveDetails;

import java.util.Comparator;

/**
 * 托盘移动 排序
 */
public class TrayMoveComparator implements Comparator<TaskTrayMoveDetails> {

    @Override
    public int compare(TaskTrayMoveDetails o1, TaskTrayMoveDetails o2) {
        // The duration must be a numeric string, because Float.parseFloat throws on null or
        // non-numeric text.
        float float1 = Float.parseFloat(o1.getStockDuration());
        float float2 = Float.parseFloat(o2.getStockDuration());

        // The return values are reversed, so "2.5" sorts before "1.0".
        if (float1 > float2){
            return -1;
        }else if (float1 < float2){
            return 1;
        }else {
            return 0;
        }
    }
}
