/*
 * Sorts tray details in ascending order of planned start time, parsed with DateUtils.sDateFormat
 * into milliseconds.
 */
package com.valretro.pdaunity.utils.sort;

import android.text.TextUtils;

import com.valretro.pdaunity.model.tray.TaskTrayDetails;
import com.valretro.pdaunity.utils.tools.DateUtils;

import java.util.Comparator;

/**
 * 托盘按计划开始时间 排序
 */
public class DispatchOutTrayComparator implements Comparator<TaskTrayDetails> {

    @Override
    public int compare(TaskTrayDetails o1, TaskTrayDetails o2) {
        String date1 = o1.getPlanStartTime();
        String date2 = o2.getPlanStartTime();
        // A missing start time counts as 0, so trays without a time sort before every dated tray.
        long time1 = TextUtils.isEmpty(date1) ? 0 : DateUtils.getLong(date1, DateUtils.sDateFormat);
        long time2 = TextUtils.isEmpty(date2) ? 0 : DateUtils.getLong(date2, DateUtils.sDateFormat);
        if (time1 > time2){
            return 1;
        }else if (time1 < time2){
            return -1;
        }else {
            return 0;
        }
    }
}
