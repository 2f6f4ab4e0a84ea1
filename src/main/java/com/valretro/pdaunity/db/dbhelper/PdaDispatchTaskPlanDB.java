/*
 * Stores dispatch plan tasks that the device fetches from the server as rows of the
 * pdaDispatchTaskPlan table, and reads and updates them later. Every method gets the database from
 * PdaApplication and runs one parameterised statement. Failures are logged and never thrown. Rows
 * with state 0 are live, and every read and update filters on that. updateDispatchState sets state
 * to 1, and deleteDispatchPlanTaskHistory later removes those rows by scanTime, so marking and
 * purging are two separate steps.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 调度计划任务（全量） 读取服务器数据(扫描 没库存的情况) 保存到pda 上
 *
 */

public class PdaDispatchTaskPlanDB {


    /**
     * 保存 调度的数据
     **/
    public static boolean insertTaskPlan(DispatchInfoModel dispatchInfo) {
        // Stays false unless the insert returns without throwing.
        boolean res = false;

        try {
            // Several columns are filled from model fields with other names: lineName goes to
            // carLine, totalPiece to piece, totalNum to stockPiece, planStartTime to
            // createDateTime, frontNextOrgCode to orgCode, and currentOrgCode to createOrgCode;
            // the read in queryByDispatchInfoByOrgCode2ScanType reverses this mapping, so both
            // places must change together; state and photoStatus are not written here.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("insert into pdaDispatchTaskPlan (dispatchNo,carLine,licensePlate,preStowage,piece,stockPiece," +
                            "createDateTime,taskStatus,orgCode,orgName,scanType,createOrgCode,scanTime,planWeight,planVolume) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{dispatchInfo.getDispatchNo(), dispatchInfo.getLineName(),dispatchInfo.getLicensePlate(),dispatchInfo.getPreStowageFlag(),
                            dispatchInfo.getTotalPiece(),dispatchInfo.getTotalNum(),
                            dispatchInfo.getPlanStartTime(),dispatchInfo.getTaskStatus(),dispatchInfo.getFrontNextOrgCode(),
                            dispatchInfo.getFrontNextOrgName(),dispatchInfo.getScanType(),dispatchInfo.getCurrentOrgCode(),dispatchInfo.getScanTime(),dispatchInfo.getPlanWeight(),dispatchInfo.getPlanVolume()});
            // True only means no exception was raised.
            res = true;
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers see only the false result.
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }


    /*** 修改调度任务的 taskStatus   更新状态 **/
    public static boolean updateTaskPlanStatus(DispatchInfoModel dispatchInfoModel, String taskStatus, String createOrgCode) {
        // Remains false if the update throws; a true result does not mean any row matched.
        boolean res = false;

        try {
            // Unlike the other updates, this one matches on the createOrgCode argument instead of
            // carLine and licensePlate; scanType is bound as text through String.valueOf.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("update pdaDispatchTaskPlan set taskStatus = ? where state = 0 and dispatchNo=? and orgCode=? and orgName =? and scanType=? and createOrgCode=? ",
                    new String[]{taskStatus, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getFrontNextOrgCode(),dispatchInfoModel.getFrontNextOrgName(), String.valueOf(dispatchInfoModel.getScanType()),createOrgCode});
            res = true;
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }



    /*** 查询 查看调度历史 根据运单号,上一网点,下一网点,操作类型  只是查询 dispatchNo,photoStatus **/
    public static DispatchInfoModel queryByDispatchInfoHistory(DispatchInfoModel dispatchInfoModel) {
        // Stays null when the query fails.
        Cursor cursor = null;
        // Remains null when no live row matches, so callers must check for null.
        DispatchInfoModel result = null;

        try {
            // Only dispatchNo and photoStatus are read, so every other field of the returned model
            // keeps its default.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select dispatchNo,photoStatus from pdaDispatchTaskPlan " +
                            "where state = 0 and dispatchNo=?  and orgCode=? and orgName =? and scanType=? ",
                    new String[]{dispatchInfoModel.getDispatchNo(),
                            dispatchInfoModel.getFrontNextOrgCode(), dispatchInfoModel.getFrontNextOrgName(),
                            String.valueOf(dispatchInfoModel.getScanType())});

            // Each matching row replaces result, so when several rows match, the last one returned
            // by the cursor wins.
            while (cursor.moveToNext()) {
                //DispatchInfoModel 运单号,上一网点,下一网点,操作类型
                DispatchInfoModel model = new DispatchInfoModel();
                result = model;
                model.setDispatchNo(cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo")));
                model.setPhotoStatus(cursor.getInt(cursor.getColumnIndexOrThrow("photoStatus")));
            }
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            // Closes the cursor on both the normal path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /*** 查询 查看调度记录 根据 createOrgCode 和 scanType **/
    public static List<DispatchInfoModel> queryByDispatchInfoByOrgCode2ScanType(String orgCode,int scanType) {
        Cursor cursor = null;
        // Starts empty and is returned even on failure, so callers get an empty list, never null.
        List<DispatchInfoModel> dispatchInfoList = new ArrayList<>();

        try {
            // Filters on createOrgCode, which was written from getCurrentOrgCode at insert time,
            // and not on orgCode.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select dispatchNo,carLine,licensePlate,preStowage,piece,stockPiece," +
                            "createDateTime,taskStatus,orgCode,orgName,scanType,createOrgCode,photoStatus,planWeight,planVolume from pdaDispatchTaskPlan where state = 0 and scanType = ? and createOrgCode=?",
                    new String[]{String.valueOf(scanType),orgCode});

            while (cursor.moveToNext()) {
                DispatchInfoModel model = new DispatchInfoModel();
                model.setDispatchNo(cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo")));
                model.setLineName(cursor.getString(cursor.getColumnIndexOrThrow("carLine")));
                model.setLicensePlate(cursor.getString(cursor.getColumnIndexOrThrow("licensePlate")));
                model.setPreStowageFlag(cursor.getInt(cursor.getColumnIndexOrThrow("preStowage")));
                model.setTotalPiece(cursor.getInt(cursor.getColumnIndexOrThrow("piece")));
                model.setTotalNum(cursor.getInt(cursor.getColumnIndexOrThrow("stockPiece")));
                model.setPlanStartTime(cursor.getString(cursor.getColumnIndexOrThrow("createDateTime")));
                model.setTaskStatus(cursor.getString(cursor.getColumnIndexOrThrow("taskStatus")));
                model.setFrontNextOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("orgCode")));
                model.setFrontNextOrgName(cursor.getString(cursor.getColumnIndexOrThrow("orgName")));
                // Takes scanType from the argument instead of the column, since the WHERE clause
                // already fixes it.
                model.setScanType(scanType);
                model.setPhotoStatus(cursor.getInt(cursor.getColumnIndexOrThrow("photoStatus")));
                model.setPlanWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("planWeight")));
                model.setPlanVolume(cursor.getDouble(cursor.getColumnIndexOrThrow("planVolume")));
                // Marks each model as loaded from local history.
                model.setHistory(true);
                dispatchInfoList.add(model);
            }
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dispatchInfoList;
    }


    /*** 修改photoStatus 为 1   根据运单号,上一网点,下一网点,carLine,licensePlate,操作类型 **/
    public static boolean updateTemperatureChange(DispatchInfoModel dispatchInfoModel) {
        // Becomes true when the update runs without an exception, even if no row matched.
        boolean res = false;

        try {
            // Rows are matched by dispatch number, carLine, licensePlate, org code, org name and
            // scan type, so a model whose line or plate has changed since insert will update
            // nothing.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("update pdaDispatchTaskPlan set photoStatus = 1 where state = 0 and dispatchNo=? and carLine=? and licensePlate=? and orgCode=? and orgName =? and scanType=? ",
                    new String[]{dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(),dispatchInfoModel.getLicensePlate(),dispatchInfoModel.getFrontNextOrgCode(), dispatchInfoModel.getFrontNextOrgName(), String.valueOf(dispatchInfoModel.getScanType())});
            res = true;
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }


    /*** 修改state 为已删除   根据运单号,上一网点,下一网点,carLine,licensePlate,操作类型 **/
    public static boolean updateDispatchState(DispatchInfoModel dispatchInfoModel) {
        // Becomes true when the update runs without an exception, even if no row matched.
        boolean res = false;

        try {
            // This is a soft delete: setting state to 1 hides the row from every state = 0 query
            // here while keeping it for deleteDispatchPlanTaskHistory.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("update pdaDispatchTaskPlan set state = 1 where state = 0 and dispatchNo=? and carLine=? and licensePlate=? and orgCode=? and orgName =? and scanType=? ",
                    new String[]{dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(),dispatchInfoModel.getLicensePlate(),dispatchInfoModel.getFrontNextOrgCode(), dispatchInfoModel.getFrontNextOrgName(), String.valueOf(dispatchInfoModel.getScanType())});
            res = true;
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }


    /*** 修改件数,库存 根据运单号,上一网点,下一网点,操作类型 **/
    public static boolean updateDispatchPlanScan(DispatchInfoModel dispatchInfoModel) {
        // Becomes true when the update runs without an exception, even if no row matched.
        boolean res = false;

        try {
            // The counts are bound as strings; piece takes totalPiece and stockPiece takes
            // totalNum, matching the mapping used at insert.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("update pdaDispatchTaskPlan set piece =?,stockPiece=? where state = 0 and dispatchNo=? and carLine=? and licensePlate=? and orgCode=? and orgName =? and scanType=? ",
                    new String[]{String.valueOf(dispatchInfoModel.getTotalPiece()),
                            String.valueOf(dispatchInfoModel.getTotalNum()),dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(),dispatchInfoModel.getLicensePlate(),dispatchInfoModel.getFrontNextOrgCode(), dispatchInfoModel.getFrontNextOrgName(), String.valueOf(dispatchInfoModel.getScanType())});
            res = true;
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }


    /*** 根据 scanTime 小于/等于 此时间的数据删除掉历史流水数据 */
    public static boolean deleteDispatchPlanTaskHistory(String scanTime) {
        // Becomes true when the delete runs without an exception, even if no row matched.
        boolean res = false;

        try {
            //删除
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from  pdaDispatchTaskPlan where state =1 and  scanTime <= ?",
                    new String[]{scanTime});
            res = true;
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }


    /*** 根据运单号,上一网点,下一网点,操作类型 删除数据库**/
    public static boolean deleteDispatchPlanTaskByDispatch(DispatchInfoModel dispatchInfoModel) {
        // Becomes true when the delete runs without an exception, even if no row matched.
        boolean res = false;
        try {
            //删除
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaDispatchTaskPlan where state = 0 and dispatchNo=? and carLine=? and licensePlate=? and orgCode=? and orgName =? and scanType=? ",
                    new String[]{dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(),dispatchInfoModel.getLicensePlate(),dispatchInfoModel.getFrontNextOrgCode(), dispatchInfoModel.getFrontNextOrgName(), String.valueOf(dispatchInfoModel.getScanType())});
            res = true;
        } catch (Exception e) {
            Log.i(PdaDispatchTaskPlanDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return res;
    }


}
