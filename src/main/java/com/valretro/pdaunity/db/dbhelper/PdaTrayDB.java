/*
 * Stores and reads rows of the SQLite table pdaTray, where each row ties one sub-waybill (hewbNo)
 * on a tray to a dispatch number, a creating org, a scan type and a next site. Each method fetches
 * the shared database from PdaApplication on every call, runs parameterized SQL, and maps cursor
 * columns into model objects. Errors are caught and logged, so callers get false, null or an empty
 * list instead of an exception, except where a dispatch plan is dereferenced before the try.
 * Lookups match on hewbNo or trayNo together with createOrgCode and either scanType or dispatchNo,
 * so callers must pass the same org, type and dispatch that were used when saving.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.activity.taskLoad.entity.HewbPackageTaskNo;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.tray.LoadTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * tray 表 数据库操作类
 */
public class PdaTrayDB {
    // 保存tray 数据和运单信息
    public synchronized static boolean saveTray(TrayInfoModel trayInfoModel, TaskDispatchPlan taskDispatchPlan){
        // The database is fetched before the try so the finally block can always reach it to end
        // the transaction. If fetching it fails, that exception reaches the caller instead of
        // being logged.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // The transaction is begun before the empty check. An early return still runs
            // endTransaction in finally, and without setTransactionSuccessful that rolls back, but
            // nothing has been written by then.
            db.beginTransaction();
            List<TrayWaybillInfo> waybillNos =  trayInfoModel.getWaybillNos();
            // A null or empty waybill list counts as success, with no rows stored. A null
            // trayInfoModel, or a null taskDispatchPlan reached after this check, throws inside
            // the try and ends in the catch with false.
            if (waybillNos == null || waybillNos.size() == 0){
                return true;
            }
            // Twenty placeholders in column order; both loops below must supply their twenty
            // values in exactly this order. The column list leaves out scanData, scanType, state
            // and scanState, so those take whatever the table defines for them.
            String sql =  new StringBuffer()
                    .append(" insert into pdaTray(trayNo,dispatchNo,ewbNo,hewbNo,nextSiteCode,nextSiteName,temperatureRangeName,temperatureRangeCode,")
                    .append(" createOrgCode,createUserCode,scanTime,materialNo,packageTaskNo,stockPiece,totalPiece,weight,volume,productTypeCode,productTypeName,tag) ")
                    .append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
            // 扫描类型 23 时下一站取自各运单，否则取自托盘
            if(taskDispatchPlan.getScanType() == 23){
                // Example: with scanType 23 and two waybills bound for different orgs, each row
                // gets its own waybill's nextOrgCode. In the other branch both rows would carry
                // the tray's next org.
                for (TrayWaybillInfo waybillNo: waybillNos ) {
                    // The totalPiece column is filled from getOpenWaybillNumber. getServerTime is
                    // read again for each row, so rows inserted in one call can carry different
                    // scan times.
                    db.execSQL(sql,new Object[]{trayInfoModel.getTrayNo(),taskDispatchPlan.getDispatchNo(),waybillNo.getEwbNo(),waybillNo.getHewbNo(),waybillNo.getNextOrgCode(),waybillNo.getNextOrgName(),
                            trayInfoModel.getTemperatureRangeName(),trayInfoModel.getTemperatureRangeCode(),taskDispatchPlan.getOrgCode(),
                            taskDispatchPlan.getUserCode(), SystemClockUtils.getInstance().getServerTime(),waybillNo.getMaterialNo(),waybillNo.getPackageTaskNo(),
                            waybillNo.getStockPiece(),waybillNo.getOpenWaybillNumber(),waybillNo.getWeight(),waybillNo.getVolume(),waybillNo.getProductTypeCode(),waybillNo.getProductTypeName(),waybillNo.getTag()});
                }
            }else {
                // Same insert as the branch above, except that nextSiteCode and nextSiteName come
                // from the tray for every row.
                for (TrayWaybillInfo waybillNo: waybillNos ) {
                    db.execSQL(sql,new Object[]{trayInfoModel.getTrayNo(),taskDispatchPlan.getDispatchNo(),waybillNo.getEwbNo(),waybillNo.getHewbNo(),trayInfoModel.getNextOrgCode(),trayInfoModel.getNextOrgName(),
                            trayInfoModel.getTemperatureRangeName(),trayInfoModel.getTemperatureRangeCode(),taskDispatchPlan.getOrgCode(),
                            taskDispatchPlan.getUserCode(), SystemClockUtils.getInstance().getServerTime(),waybillNo.getMaterialNo(),waybillNo.getPackageTaskNo(),
                            waybillNo.getStockPiece(),waybillNo.getOpenWaybillNumber(),waybillNo.getWeight(),waybillNo.getVolume(),waybillNo.getProductTypeCode(),waybillNo.getProductTypeName(),waybillNo.getTag()});
                }
            }
            // The commit is marked only after every row has been inserted. If any insert throws,
            // control jumps to the catch, endTransaction rolls everything back, and either all
            // rows or none are stored.
            db.setTransactionSuccessful();
        }catch (Exception e){
            // Tags the log message with the class name, a method name taken from the current
            // thread's stack trace, and the exception text.
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            // The finally block still runs before this false is returned, so the rolled-back
            // transaction is always closed.
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    // 保存 tray 数据和运单信息
    public synchronized static boolean saveTrayManager(TrayInfoModel trayInfoModel, List<LoadTrayWaybill> waybillNos,TaskDispatchPlan taskDispatchPlan){
        // Works like saveTray, but takes LoadTrayWaybill items and fills only eleven columns.
        // Material, package, piece, weight, volume, product and tag are left unset, next org
        // always comes from the tray, and this method shares saveTray's class lock.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            if (waybillNos == null || waybillNos.size() == 0){
                return true;
            }
            // A null plan returns true with nothing written. The list is checked first, so an
            // empty list returns true even when the plan is also null. In both cases finally
            // closes the empty transaction without committing.
            if (taskDispatchPlan == null) return true;
            for (LoadTrayWaybill waybillNo: waybillNos ) {
                // ewbNo is taken from getWaybillNo and hewbNo from getSubWaybillNo, matching how
                // the query methods later map these columns back.
                db.execSQL("insert into pdaTray(trayNo,dispatchNo,ewbNo,hewbNo,nextSiteCode,nextSiteName,temperatureRangeName,temperatureRangeCode,createOrgCode,createUserCode,scanTime) values(?,?,?,?,?,?,?,?,?,?,?)",new Object[]{trayInfoModel.getTrayNo(),taskDispatchPlan.getDispatchNo(),waybillNo.getWaybillNo(),waybillNo.getSubWaybillNo(),trayInfoModel.getNextOrgCode(),trayInfoModel.getNextOrgName(),
                        trayInfoModel.getTemperatureRangeName(),trayInfoModel.getTemperatureRangeCode(),taskDispatchPlan.getOrgCode(),
                        taskDispatchPlan.getUserCode(), SystemClockUtils.getInstance().getServerTime()});
            }
            // Committed only when every insert succeeded; a failure rolls back all rows of this
            // call.
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * 保存关联数据
     * @param hewbNo 子单号
     * @param scanData 原始数据 如果是按托盘扫单则是 trayNo-waybillNo-hewbNo
     * @param trayInfoModel 托包关联的信息
     * @param userCode 操作人
     * @return 返回保存是否成功
     */
    public static boolean saveScanTray(TaskDispatchWaybill taskDispatchWaybill,String hewbNo, String scanData, int scanType, TrayInfoModel trayInfoModel, String dispatchNo, String createOrgCode , String userCode){
        // A single insert with no explicit transaction, so it is committed on its own. Unlike the
        // two batch saves, it records scanType and scanData. Temperature and prior org come from
        // the waybill rather than the tray.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Fifteen placeholders, in column order. The prior org is read from the waybill's
            // hewb-level fields, and scanType is stored as the int passed in, which the
            // scanType-filtered lookups later match against.
            db.execSQL("insert into pdaTray(trayNo,dispatchNo,ewbNo,hewbNo,scanData,priorOrgCode,priorOrgName,nextSiteCode,nextSiteName,temperatureRangeName,temperatureRangeCode,createOrgCode,createUserCode,scanType,scanTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{trayInfoModel.getTrayNo(),dispatchNo,taskDispatchWaybill.getWaybillNo(),hewbNo,scanData,taskDispatchWaybill.getHewbPriorOrgCode(),taskDispatchWaybill.getHewbPriorOrgName(),trayInfoModel.getNextOrgCode(),trayInfoModel.getNextOrgName(),
                    taskDispatchWaybill.getTemperatureRangeName(),taskDispatchWaybill.getTemperatureRangeCode(),createOrgCode,userCode,scanType, SystemClockUtils.getInstance().getServerTime()});
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        // Reached only when the insert or the database lookup throws.
        return false;
    }
    /**
     * 根据子单批量更新托盘号
     * @param ewbNoList 子单号列表
     */
    public static boolean updateTrayNo(List<String> ewbNoList,String newTrayNo ,  String orgCode , int scanType){
        // Updates every listed sub-waybill inside one transaction, so all updates commit together
        // or none do. Example: list [A, B] with newTrayNo T2 moves every row for A or B in that
        // org and scan type to T2, whatever its dispatchNo. An empty list commits nothing and
        // returns true; a null list throws in the loop and returns false.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (String ewbNo:ewbNoList) {
                // A hewbNo with no matching row updates zero rows without error, and the method
                // still reports true.
                db.execSQL("UPDATE  pdaTray SET trayNo =? WHERE hewbNo = ? AND createOrgCode =? AND scanType = ? ",new Object[]{newTrayNo,ewbNo,orgCode,scanType});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * 根据子单和派车单号批量更新托盘号
     * @param ewbNoList 子单号列表
     */
    public static boolean updateTrayNoByDispatchNo(List<String> ewbNoList,String newTrayNo ,  String dispatchNo,String orgCode , int scanType){
        // Same batch move as updateTrayNo, but also limited to one dispatchNo, so rows for the
        // same sub-waybill under other dispatches keep their tray.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (String ewbNo:ewbNoList) {
                db.execSQL("UPDATE  pdaTray SET trayNo =? WHERE hewbNo = ? AND createOrgCode =? AND scanType = ? AND dispatchNo = ?",new Object[]{newTrayNo,ewbNo,orgCode,scanType,dispatchNo});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * 根据子单数据库查询对应的托盘号
     * @param waybill 子单号
     */
    public static String queryTrayNoBySubWaybill(String waybill ,String createOrgCode,int scanType,String dispatchNo){
        Cursor cursor = null;
        String trayNo = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // An empty or null dispatchNo drops the dispatch condition, so a matching row from any
            // dispatch can supply the tray number.
            if(TextUtils.isEmpty(dispatchNo)){
                cursor = db.rawQuery("SELECT trayNo FROM pdaTray WHERE hewbNo =? AND createOrgCode = ? and scanType = ?",new String[]{waybill,createOrgCode,String.valueOf(scanType)});
            }else{
                cursor = db.rawQuery("SELECT trayNo FROM pdaTray WHERE hewbNo =? AND createOrgCode = ? and scanType = ? and dispatchNo = ?",new String[]{waybill,createOrgCode,String.valueOf(scanType),dispatchNo});
            }
            // Each row overwrites trayNo, so when several rows match, the last one read wins. The
            // query has no ORDER BY, so SQLite decides which row that is. With no match, null is
            // returned.
            while (cursor.moveToNext()){
                trayNo = cursor.getString(cursor.getColumnIndexOrThrow("trayNo"));
            }
            return trayNo;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Reached after an error. Returns whatever trayNo held at that point, which is null unless
        // a row was read before the failure.
        return trayNo;
    }
    /**
     * 根据托盘号查询对应的信息
     */
    public static List<TaskDispatchHewb> queryTrayInfoByTrayNo(String trayNo, int scanType, String orgCode){
        Cursor cursor = null;
        List<TaskDispatchHewb> list = new ArrayList<>();
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Matches the tray across every dispatch for the given org and scan type.
            cursor = db.rawQuery("SELECT trayNo,dispatchNo,ewbNo,hewbNo,scanData,scanData,priorOrgCode,priorOrgName,nextSiteCode,nextSiteName,temperatureRangeCode,temperatureRangeName FROM pdaTray where   trayNo =?  and scanType = ? and createOrgCode = ?",new String[]{trayNo,String.valueOf(scanType),orgCode});
            while (cursor.moveToNext()){
                String ptrayNo = cursor.getString(cursor.getColumnIndexOrThrow("trayNo"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String ewbNo =  cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNo =  cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String scanData =  cursor.getString(cursor.getColumnIndexOrThrow("scanData"));
                String priorOrgCode =  cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName =  cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String nextSiteCode =  cursor.getString(cursor.getColumnIndexOrThrow("nextSiteCode"));
                String nextSiteName =  cursor.getString(cursor.getColumnIndexOrThrow("nextSiteName"));
                String temperatureRangeCode =  cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String temperatureRangeName =  cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                // The prior org maps to the front org fields and trayNo maps to trayNum. Each row
                // becomes its own TaskDispatchHewb; rows are not grouped by waybill.
                TaskDispatchHewb taskDispatchHewb = new TaskDispatchHewb();
                taskDispatchHewb.setTrayNum(ptrayNo);
                taskDispatchHewb.setWaybillNo(ewbNo);
                taskDispatchHewb.setSubWaybillNo(hewbNo);
                taskDispatchHewb.setScanData(scanData);
                taskDispatchHewb.setFrontOrgName(priorOrgName);
                taskDispatchHewb.setFrontOrgCode(priorOrgCode);
                taskDispatchHewb.setNextOrgName(nextSiteName);
                taskDispatchHewb.setNextOrgCode(nextSiteCode);
                taskDispatchHewb.setTemperatureRangeCode(temperatureRangeCode);
                taskDispatchHewb.setTemperatureRangeName(temperatureRangeName);
                list.add(taskDispatchHewb);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Empty when nothing matches or the query fails. If a row fails midway, the rows mapped
        // before it are returned.
        return list;
    }
    /**
     * 根据托盘号和派车单号查询对应的信息
     */
    public static List<TaskDispatchHewb> queryTrayInfoByTrayNoOrDispatchNo(String trayNo, int scanType, String orgCode,String dispatchNo){
        Cursor cursor = null;
        List<TaskDispatchHewb> list = new ArrayList<>();
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Both the tray and the dispatch must match, along with scan type and org, so rows of
            // the same tray under other dispatches are excluded.
            cursor = db.rawQuery("SELECT trayNo,ewbNo,hewbNo,scanData,priorOrgCode,priorOrgName,nextSiteCode,nextSiteName,temperatureRangeCode,temperatureRangeName FROM pdaTray where   trayNo =? and dispatchNo = ? and scanType = ? and createOrgCode = ?",new String[]{trayNo,dispatchNo,String.valueOf(scanType),orgCode});
            while (cursor.moveToNext()){
                String ptrayNo = cursor.getString(cursor.getColumnIndexOrThrow("trayNo"));
                String ewbNo =  cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNo =  cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String scanData =  cursor.getString(cursor.getColumnIndexOrThrow("scanData"));
                String priorOrgCode =  cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName =  cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String nextSiteCode =  cursor.getString(cursor.getColumnIndexOrThrow("nextSiteCode"));
                String nextSiteName =  cursor.getString(cursor.getColumnIndexOrThrow("nextSiteName"));
                String temperatureRangeCode =  cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String temperatureRangeName =  cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                // Fills the same fields as queryTrayInfoByTrayNo, so callers can use either result
                // the same way.
                TaskDispatchHewb taskDispatchHewb = new TaskDispatchHewb();
                taskDispatchHewb.setTrayNum(ptrayNo);
                taskDispatchHewb.setWaybillNo(ewbNo);
                taskDispatchHewb.setSubWaybillNo(hewbNo);
                taskDispatchHewb.setScanData(scanData);
                taskDispatchHewb.setNextOrgName(nextSiteName);
                taskDispatchHewb.setNextOrgCode(nextSiteCode);
                taskDispatchHewb.setTemperatureRangeCode(temperatureRangeCode);
                taskDispatchHewb.setTemperatureRangeName(temperatureRangeName);
                taskDispatchHewb.setFrontOrgName(priorOrgName);
                taskDispatchHewb.setFrontOrgCode(priorOrgCode);
                list.add(taskDispatchHewb);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return list;
    }
    // 删除 托盘数据
    public static boolean deleteTray(String trayNo, TaskDispatchPlan dispatchPlan, String orgCode){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // With no plan, the tray's rows are removed for that org across every dispatch. With a
            // plan, only that dispatch's rows go. In both cases the org comes from the orgCode
            // argument, not from the plan.
            if (dispatchPlan == null){
                db.execSQL("DELETE FROM pdaTray WHERE trayNo =? AND createOrgCode = ? ",new Object[]{trayNo,orgCode});
            }else{
                db.execSQL("DELETE FROM pdaTray WHERE trayNo =? AND createOrgCode = ? AND dispatchNo = ?",new Object[]{trayNo,orgCode,dispatchPlan.getDispatchNo()});

            }
            // Returns true even when no row matched, so a true result does not mean anything was
            // deleted.
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }
    /**
     * 删除设定日期以前的托盘扫描数据
     * @param data 设定的删除日期
     */
    public static boolean deleteTrayScanDataByData(String data){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // The cutoff is compared by SQLite against scanTime as stored. It must therefore be
            // written in the same form the inserts store from getServerTime, or the ordering will
            // not match dates.
            db.execSQL("delete from pdaTray where scanTime < ? ",new Object[]{data});
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }
    // 删除 托盘中的 hewb 数据
    public static boolean deleteTrayByList(String trayNo, TaskDispatchPlan dispatchPlan,List<String> hewbList){
        // Fetched outside the try, so the finally block can always end the transaction begun just
        // below.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            // A null or empty list returns true. The empty transaction is closed by finally
            // without committing.
            if (hewbList == null || hewbList.size() == 0){
                return true;
            }
            for (String hewbNo:hewbList) {
                // The org is taken from the plan here, unlike deleteTray. A null plan throws on
                // the first item, is caught, and the transaction is rolled back.
                db.execSQL("delete FROM pdaTray WHERE trayNo = ? AND createOrgCode =? AND dispatchNo =? AND hewbNo =? ",new Object[]{trayNo,dispatchPlan.getOrgCode(),dispatchPlan.getDispatchNo(),hewbNo});
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    // 根据 TaskDispatchPlan 删除托盘数据
    public static boolean deleteTrayByTaskDispatchPlan(TaskDispatchPlan dispatchPlan){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Clears every tray row of the plan's dispatch in the plan's org. A null plan throws
            // inside the try and returns false.
            db.execSQL("DELETE FROM pdaTray WHERE dispatchNo = ?  AND createOrgCode = ? ",new Object[]{dispatchPlan.getDispatchNo(),dispatchPlan.getOrgCode()});
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }
    public static boolean deleteTrayByScanData( String waybillNo,String orgCode){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Removes the sub-waybill's rows in that org across every scan type, tray and
            // dispatch.
            db.execSQL("DELETE FROM pdaTray WHERE hewbNo = ?  AND createOrgCode = ? ",new Object[]{waybillNo,orgCode});
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }
    public static boolean deleteTrayByScanDataType( String waybillNo,String orgCode,int scanType){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Narrower than deleteTrayByScanData: only rows of the given scan type are removed.
            db.execSQL("DELETE FROM pdaTray WHERE hewbNo = ?  AND createOrgCode = ?  and scanType=?",new Object[]{waybillNo,orgCode,String.valueOf(scanType)});
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }
    public static boolean deleteTrayByScanDataListAndType(List<String > subWaybillList, String orgCode, int scanType){
        try {
            // No transaction is used, so each delete commits on its own. If one fails midway, the
            // earlier deletes stay done and false is returned. A null or empty list returns true.
            if (subWaybillList != null && !subWaybillList.isEmpty()) {
                SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
                for (String subWaybill : subWaybillList) {
                    db.execSQL("DELETE FROM pdaTray WHERE hewbNo = ?  AND createOrgCode = ?  and scanType=? ", new Object[]{subWaybill, orgCode, String.valueOf(scanType)});
                }
                return true;
            }
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }
    public static LoadTrayWaybill queryTrayWaybill(String hewbNo,String orgCode, int scanType){
        Cursor cursor = null;
        LoadTrayWaybill loadTrayWaybill = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // A sub-waybill is matched by org and scan type only, across any tray or dispatch.
            cursor = db.rawQuery("SELECT trayNo,dispatchNo,ewbNo,hewbNo,scanData,scanState,state,temperatureRangeName,temperatureRangeCode FROM   pdaTray WHERE hewbNo =? AND createOrgCode = ? and scanType=? ",new String[]{hewbNo,orgCode,String.valueOf(scanType)});
            while (cursor.moveToNext()){
                String trayNo = cursor.getString(cursor.getColumnIndexOrThrow("trayNo"));
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                int dbState = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                // A new object is built for each row, so with several matches the last row read is
                // returned, and null when there are none. scanData on the result carries the
                // hewbNo passed in.
                loadTrayWaybill = new LoadTrayWaybill();
                loadTrayWaybill.setTrayNo(trayNo);
                loadTrayWaybill.setWaybillNo(ewbNo);
                loadTrayWaybill.setScanData(hewbNo);
                loadTrayWaybill.setScanState(scanState);
                loadTrayWaybill.setState(dbState);
                loadTrayWaybill.setTemperatureRangeName(temperatureRangeName);
                loadTrayWaybill.setTemperatureRangeCode(temperatureRangeCode);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return loadTrayWaybill;
    }

    /**
     * Looks up one sub-waybill on one tray within the plan's dispatch and org. A null plan throws
     * inside the try and the method returns null.
     */
    public static LoadTrayWaybill queryTrayWaybill(String hewbNo,String trayNo , TaskDispatchPlan dispatchPlan ){
        Cursor cursor = null;
        LoadTrayWaybill loadTrayWaybill = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String sql = new StringBuffer()
                    .append(" SELECT trayNo,dispatchNo,ewbNo,hewbNo,scanData,scanState,state,temperatureRangeName,temperatureRangeCode ")
                    .append(" FROM pdaTray ")
                    .append(" WHERE hewbNo =? AND trayNo = ? AND dispatchNo = ? AND createOrgCode = ? ").toString();
            cursor = db.rawQuery(sql,new String[]{hewbNo,trayNo,dispatchPlan.getDispatchNo(),dispatchPlan.getOrgCode()});
            while (cursor.moveToNext()){
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                int dbState = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                // The dispatchNo on the result comes from the plan. As in the other overload, the
                // last matching row wins and scanData holds the hewbNo argument.
                loadTrayWaybill = new LoadTrayWaybill();
                loadTrayWaybill.setDispatchNo(dispatchPlan.getDispatchNo());
                loadTrayWaybill.setWaybillNo(ewbNo);
                loadTrayWaybill.setScanData(hewbNo);
                loadTrayWaybill.setScanState(scanState);
                loadTrayWaybill.setState(dbState);
                loadTrayWaybill.setTemperatureRangeName(temperatureRangeName);
                loadTrayWaybill.setTemperatureRangeCode(temperatureRangeCode);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return loadTrayWaybill;
    }

    // 通过托盘号 和 状态查询
    public static List<String> queryTrayHewbListByState(String trayNo , int state, TaskDispatchPlan dispatchPlan){
        Cursor cursor = null;
        List<String> hewbList = new ArrayList<>();
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Lists the sub-waybills on the tray in the plan's dispatch and org that have the
            // given state. A null plan is caught and gives an empty list.
            cursor = db.rawQuery("SELECT hewbNo FROM  pdaTray WHERE   trayNo = ? AND dispatchNo = ? AND createOrgCode = ? and state=? ",new String[]{trayNo,dispatchPlan.getDispatchNo(),dispatchPlan.getOrgCode(),String.valueOf(state)});
            while (cursor.moveToNext()){
                String hewb = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                hewbList.add(hewb);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return hewbList;
    }

    public static List<HewbPackageTaskNo> queryTrayWaybillHewListByState(String trayNo , int state, TaskDispatchPlan dispatchPlan){
        Cursor cursor = null;
        List<HewbPackageTaskNo> hewbList = new ArrayList<>();
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // materialNo and packageTaskNo are written only by saveTray. Rows from saveTrayManager
            // or saveScanTray leave them unset.
            String sql = new StringBuffer()
                    .append("SELECT ewbNo,hewbNo,materialNo,packageTaskNo ")
                    .append("FROM  pdaTray ")
                    .append("WHERE trayNo = ? AND dispatchNo = ? AND createOrgCode = ? and state=? ")
                    .append("").toString();
            cursor = db.rawQuery(sql,new String[]{trayNo,dispatchPlan.getDispatchNo(),dispatchPlan.getOrgCode(),String.valueOf(state)});
            while (cursor.moveToNext()){
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewb = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                String packageTaskNo =  cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                HewbPackageTaskNo hewbPackageTaskNo = new HewbPackageTaskNo();
                hewbPackageTaskNo.setEwbNo(ewbNo);
                hewbPackageTaskNo.setHewbNo(hewb);
                hewbPackageTaskNo.setMaterialNo(materialNo);
                hewbPackageTaskNo.setPackageTaskNo(packageTaskNo);
                hewbList.add(hewbPackageTaskNo);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return hewbList;
    }

    /**
     * Sets the scan result of a sub-waybill on a tray. The scanState and state written here feed
     * the sums and the state = 0 filter in queryWaybillByTrayNo. Zero matching rows still returns
     * true.
     */
    public static boolean updateTraySubWaybill(String trayNo,  TaskDispatchPlan dispatchPlan , String hewbNo , String scanData , int scanState, int state ){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("UPDATE pdaTray SET scanData =? ,scanState = ? ,state = ? WHERE trayNo = ? AND hewbNo =? AND dispatchNo = ?  AND createOrgCode = ?",new Object[]{scanData,scanState,state,trayNo,hewbNo,dispatchPlan.getDispatchNo(),dispatchPlan.getOrgCode()});
            return true;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }
        return false;
    }

    /**
     * 查询一个托盘下所有的单号数据
     * @return 按运单汇总的数据，出错时为 null
     */
    public static List<LoadTrayWaybill> queryWaybillByTrayNo(String trayNo , TaskDispatchPlan dispatchPlan ){
        Cursor cursor = null;
        List<LoadTrayWaybill> loadTrayWaybills = new ArrayList<>();
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Groups the tray's state-0 rows by waybill. Example: waybill E1 with three rows whose
            // scanState values are 1, 0 and 1 gives sumNum 3 and scanNum 2. The ungrouped
            // temperature and next-site columns come from one row of the group, chosen by SQLite.
            String sql = new StringBuffer()
                    .append(" SELECT ewbNo,COUNT(hewbNo) sumNum,sum(scanState) scanNum,temperatureRangeName,temperatureRangeCode,nextSiteCode,nextSiteName ")
                    .append(" FROM pdaTray ")
                    .append(" WHERE state = 0 AND trayNo = ? AND dispatchNo = ? AND createOrgCode = ? ")
                    .append(" GROUP BY ewbNo").toString();
            // A null plan throws here inside the try, so the method returns null, just as on any
            // other error.
            cursor = db.rawQuery(sql,new String[]{trayNo,dispatchPlan.getDispatchNo(),dispatchPlan.getOrgCode()});
            while (cursor.moveToNext()){
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int sumNum = cursor.getInt(cursor.getColumnIndexOrThrow("sumNum"));
                int scanNum = cursor.getInt(cursor.getColumnIndexOrThrow("scanNum"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String nextSiteCode = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteCode"));
                String nextSiteName = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteName"));
                LoadTrayWaybill loadTrayWaybill = new LoadTrayWaybill();
                loadTrayWaybill.setWaybillNo(ewbNo);
                loadTrayWaybill.setScanPiece(scanNum);
                loadTrayWaybill.setTotalPiece(sumNum);
                loadTrayWaybill.setTemperatureRangeCode(temperatureRangeCode);
                loadTrayWaybill.setTemperatureRangeName(temperatureRangeName);
                loadTrayWaybill.setNextSiteCode(nextSiteCode);
                loadTrayWaybill.setNextSiteName(nextSiteName);
                loadTrayWaybills.add(loadTrayWaybill);
            }
            // An empty list means no state-0 rows matched, which callers can tell apart from the
            // null returned on error.
            return loadTrayWaybills;
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public static List<TaskDispatchWaybill> queryTrayHewListByState(String trayNo , int state, TaskDispatchPlan dispatchPlan){
        Cursor cursor = null;
        // The dispatchNo is read before the try, so a null plan throws a NullPointerException to
        // the caller instead of being logged.
        String dispatchNo = dispatchPlan.getDispatchNo();
        List<TaskDispatchWaybill> hewbList = new ArrayList<>();
        TaskDispatchWaybill taskDispatchWaybill = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Selects the columns that saveTray writes. Each row becomes its own
            // TaskDispatchWaybill; rows are not grouped by waybill.
            String sql = new StringBuffer()
                    .append(" SELECT ewbNo,hewbNo,nextSiteCode,nextSiteName,temperatureRangeName,temperatureRangeCode, ")
                    .append(" materialNo,packageTaskNo,stockPiece,totalPiece,weight,volume,productTypeCode,productTypeName,tag ")
                    .append(" FROM  pdaTray ")
                    .append(" WHERE   trayNo = ? AND dispatchNo = ? AND createOrgCode = ? and state=? ").toString();
            cursor = db.rawQuery(sql,new String[]{trayNo,dispatchNo,dispatchPlan.getOrgCode(),String.valueOf(state)});
            while (cursor.moveToNext()){
                String waybillNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String subWaybillNo =  cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String nextSiteCode = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteCode"));
                String nextSiteName = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteName"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String temperatureRangeCode =  cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String materialNo =  cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                String packageTaskNo =  cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                // Piece counts are read as ints, while weight and volume are read back as strings.
                int stockPiece =  cursor.getInt(cursor.getColumnIndexOrThrow("stockPiece"));
                int totalPiece =  cursor.getInt(cursor.getColumnIndexOrThrow("totalPiece"));
                String weight =  cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume =  cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                String productTypeCode =  cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                String productTypeName =  cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                String tag =  cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                taskDispatchWaybill = new TaskDispatchWaybill();
                // The dispatch number on each result comes from the plan, not from the row.
                taskDispatchWaybill.setDispatchNo(dispatchNo);
                taskDispatchWaybill.setWaybillNo(waybillNo);
                taskDispatchWaybill.setSubWaybillNo(subWaybillNo);
                taskDispatchWaybill.setMaterialNo(materialNo);
                taskDispatchWaybill.setPackageTaskNo(packageTaskNo);
                taskDispatchWaybill.setTotalPiece(totalPiece);
                taskDispatchWaybill.setStockPiece(stockPiece);
                taskDispatchWaybill.setTemperatureRangeName(temperatureRangeName);
                taskDispatchWaybill.setTemperatureRangeCode(temperatureRangeCode);
                taskDispatchWaybill.setProductTypeName(productTypeName);
                taskDispatchWaybill.setProductTypeCode(productTypeCode);
                taskDispatchWaybill.setWeight(weight);
                taskDispatchWaybill.setVolume(volume);
                taskDispatchWaybill.setNextOrgName(nextSiteName);
                taskDispatchWaybill.setNextOrgCode(nextSiteCode);
                taskDispatchWaybill.setTag(tag);
                hewbList.add(taskDispatchWaybill);
            }
        }catch (Exception e){
            Log.e(String.format("%s.%s:%s", PdaTrayDB.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Empty when nothing matches or the query fails. If an error occurs partway, the rows
        // mapped before it are kept.
        return hewbList;
    }

}
