/*
 * Keeps a local copy of dispatch plan headers in the SQLite table pdaTaskDispatchPlan, one row per
 * save, and removes them by dispatch number, scan type and creating org code. These are the same
 * keys PdaTaskDispatchMaterialScanDB uses for the plan's scanned materials. Each method uses the
 * database from PdaApplication, catches any exception, logs it with the class name and returns
 * false instead of throwing.
 */
package com.valretro.pdaunity.db.dbhelper;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

public class PdaTaskDispatchPlanDB {

    /**
     * Synchronized on this class only. The two lists are stored as JSON text through JsonUtils,
     * with getLoadingAndUnloadingManList going into the operateManList column. scanTime comes from
     * the server clock, which is the value the time-based delete compares.
     */
    public synchronized static boolean saveTaskDispatchPlan(TaskDispatchPlan taskLoadPlan) {
        try {
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("insert into pdaTaskDispatchPlan(dispatchNo,lineName,licensePlate,trailerPlate,platformNo," +
                            "planStartTime,actualStartTime,planArrivalTime,actualArrivalTime,frontNextOrgList,operateManList,scanType,createOrgCode,createUserCode,scanTime" +
                            ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            taskLoadPlan.getDispatchNo(), taskLoadPlan.getLineName(), taskLoadPlan.getLicensePlate(), taskLoadPlan.getTrailerPlate(), taskLoadPlan.getPlatformNo(),
                            taskLoadPlan.getPlanStartTime(), taskLoadPlan.getActualStartTime(), taskLoadPlan.getPlanArrivalTime(), taskLoadPlan.getActualArrivalTime(),
                            JsonUtils.toJson(taskLoadPlan.getFrontNextOrgList()),
                            JsonUtils.toJson(taskLoadPlan.getLoadingAndUnloadingManList()),
                            taskLoadPlan.getScanType(), taskLoadPlan.getOrgCode(), taskLoadPlan.getUserCode(),
                            SystemClockUtils.getInstance().getServerTime()
                    });
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchPlanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return false;
        }
    }


    /**
     * 删除任务派车
     */
    public static boolean deleteTaskDispatchPlan(TaskDispatchPlan loadPlan) {
        try {
            // Removes the header only. The scanned material rows for the same three keys are
            // removed separately through PdaTaskDispatchMaterialScanDB.deleteTaskDispatchMaterial.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaTaskDispatchPlan where dispatchNo =? and scanType = ? and createOrgCode = ?  ",
                    new Object[]{
                            loadPlan.getDispatchNo(), loadPlan.getScanType(), loadPlan.getOrgCode()
                    });
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchPlanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return false;
        }
    }


    /**
     * 删除扫描时间早于指定时间的数据
     */
    public static boolean deleteTaskDispatchPlanByTime(String time) {
        try {
            // Compares the stored server-clock scanTime with the argument under SQLite rules, so
            // the argument must use the same format. Rows whose time equals the cutoff are kept,
            // and no match still returns true.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaTaskDispatchPlan where" +
                    "  scanTime<?", new Object[]{
                    time
            });
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s",
                    "PdaTaskDispatchPlanDB",
                    Thread.currentThread().getStackTrace()[2].getMethodName(),
                    ExceptionMessageUtils.errorTrackSpace(e)));
            return false;
        }
    }

}
