/*
 * Static helpers for dispatch tasks. They join task numbers into one comma-separated string and
 * find a task by number. They also filter tasks by plate, status and seal or bag number, turn
 * "phone-name" strings into unique ScanEmployee objects, and convert loading or unloading plans
 * into car-line records.
 */
package com.valretro.pdaunity.utils.dispatch;

import android.text.TextUtils;

import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.req.ScanEmployee;
import com.valretro.pdaunity.model.req.TaskDispatchCarLine;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchUtils {

    /**
     * 获取发车任务单号(用","隔开)
     * @param list 待发信息
     */
    public static String getDispatchNo(List<DispatchInfoModel> list) {
        // A null or empty list yields an empty string, not null.
        if (list == null || list.isEmpty()){
            return "";
        }
        int listSize = list.size();
        StringBuffer dispatchNo = new StringBuffer();
        String lastStr = ",";
        // A separator goes only between items, so numbers A, B and C become "A,B,C" with no
        // trailing comma.
        for (int i = 0; i < listSize; i++) {
            dispatchNo.append(list.get(i).getDispatchNo());
            if (i < listSize - 1){
                dispatchNo.append(lastStr);
            }
        }
        return dispatchNo.toString();
    }

    /**
     * 通过发车任务单号获取发车任务信息
     * @param taskNo 发车任务单号
     * @param list 发车任务信息
     */
    public static DispatchInfoModel getDispatchPlan(String taskNo, List<DispatchInfoModel> list) {
        // Both taskNo and list must be non-null. The first task whose number matches is returned,
        // and null is returned when none match.
        for (DispatchInfoModel info : list) {
            if (taskNo.equals(info.getDispatchNo())){
                return info;
            }
        }
        return null;
    }

    /**
     * 根据状态码获取到符合要求的数组
     * @param info 发车对象(目前需要 车牌号、状态码、封码(可能为空))
     * @param list 发车任务对象
     */
    public static List<DispatchInfoModel> filtrationDispatchPlan(DispatchInfoModel info, List<DispatchInfoModel> list) {
        List<DispatchInfoModel> rList = new ArrayList<>();
        // The plate and status of info must be non-null because equals is called on them. A task
        // is kept only when both fields match exactly.
        String licensePlate = info.getLicensePlate();
        String taskStatus = info.getTaskStatus();
        String stickerNo = info.getBalconyNo();
        for (DispatchInfoModel dispatchInfoModel : list) {
            if (licensePlate.equals(dispatchInfoModel.getLicensePlate()) && taskStatus.equals(dispatchInfoModel.getTaskStatus())){
                // With a balcony number given, only tasks with that same number are kept. Without
                // one, only tasks that have no bag number are kept.
                if (!TextUtils.isEmpty(stickerNo)){
                    if (stickerNo.equals(dispatchInfoModel.getBalconyNo())){
                        rList.add(dispatchInfoModel);
                    }
                }else {
                    if (TextUtils.isEmpty(dispatchInfoModel.getBagNo())){
                        rList.add(dispatchInfoModel);
                    }
                }
            }
        }
        return rList;
    }

    /**
     * Each entry is expected as "phone-name". Blank entries and entries without a dash are
     * skipped. Null or empty input returns null, unlike the empty list returned by
     * getTaskDispatch.
     */
    public static List<ScanEmployee> getUnloadAndLoad(List<String> uList) {
        if (uList == null || uList.isEmpty()){
            return null;
        }
        Map<String,ScanEmployee> scanEmployeeMap = new HashMap<>();
        for (String info : uList) {
            if (!TextUtils.isEmpty(info) && info.contains("-")){
                // The limit of -1 keeps trailing empty parts, so "138-" gives the name "". For
                // "a-b-c" the name is "b" and "c" is ignored.
                String[] strings = info.split("-", -1);
                ScanEmployee scanEmployee = new ScanEmployee();
                scanEmployee.setMobilePhone(strings[0]);
                scanEmployee.setName(strings[1]);
                // Keyed by phone, so a repeated phone keeps only the last name seen.
                scanEmployeeMap.put(scanEmployee.getMobilePhone(),scanEmployee);
            }
        }
        List<ScanEmployee> givenList = new ArrayList<>();
        // The result follows HashMap iteration order, not the input order.
        for(Map.Entry<String,ScanEmployee> entry : scanEmployeeMap.entrySet()){
            if (entry == null || entry.getValue() == null){
                continue;
            }
            givenList.add(entry.getValue());
        }
        return givenList;
    }

    /**
     * 整理卸车/装车班次
     * @param list 卸车/装车班次
     */
    public static List<TaskDispatchCarLine> getTaskDispatch(List<TaskDispatchPlan> list) {
        // Null or empty input yields an empty list. Each plan maps to one line record, with line
        // name, dispatch number, plate and next-org list copied across.
        List<TaskDispatchCarLine> rList = new ArrayList<>();
        if (list == null || list.isEmpty()){
            return rList;
        }
        for (TaskDispatchPlan taskDispatchPlan : list) {
            TaskDispatchCarLine taskDispatchCarLine = new TaskDispatchCarLine();
            taskDispatchCarLine.setCarLine(taskDispatchPlan.getLineName());
            taskDispatchCarLine.setDispatchNo(taskDispatchPlan.getDispatchNo());
            taskDispatchCarLine.setLicensePlate(taskDispatchPlan.getLicensePlate());
            taskDispatchCarLine.setFrontNextOrgList(taskDispatchPlan.getFrontNextOrgList());
            rList.add(taskDispatchCarLine);
        }
        return rList;
    }
}
