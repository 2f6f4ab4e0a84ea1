/*
 * Reads and writes the local SQLite table pdaTaskDispatchScan, which holds one row per sub-waybill
 * (hewbNo) under a dispatch plan, filtered almost everywhere by dispatchNo, scanType and
 * createOrgCode. Insert methods seed rows from plan, waybill and sub-waybill objects. Update
 * methods set scanState and stamp or clear scanTime. Query methods map rows back into
 * TaskDispatchHewb, TaskDispatchWaybill or TaskWaybillScan objects, often left-joining
 * pdaTaskDispatchPlanWaybill for next-org, product and piece data, and delete methods drop rows by
 * plan, code or age. Every method takes the one database handle from PdaApplication on each call,
 * and static synchronized methods and synchronized(class) blocks share the same class lock. Errors
 * inside the try blocks are logged and turned into false, null, 0 or the list built so far instead
 * of being thrown.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.activity.taskLoad.entity.TaskWaybillScan;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;
import com.valretro.pdaunity.model.task.TaskDispatchHewb;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own. Each member is static and fetches the shared SQLiteDatabase when it
 * runs, so callers never open or close anything here.
 */
public class PdaTaskDispatchPlanWaybillScanDB {

    /**
     * Seeds scan rows for every sub-waybill of one waybill inside a single transaction, so either
     * all new rows are committed or none are. A null entry is skipped, and so is a hewbNo that the
     * per-plan lookup already finds. The lookup runs on the same thread inside the open
     * transaction, so a hewbNo that appears twice in the list is inserted only once. A null
     * sub-waybill list throws inside the try, and the method returns false. This method holds the
     * class lock, so the nested synchronized lookup re-enters it rather than blocking.
     */
    public static synchronized boolean saveTaskDispatchPlanWaybillSubList(TaskDispatchPlan dispatchPlan, TaskDispatchWaybill taskDispatchWaybill) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (TaskDispatchHewb subWaybill : taskDispatchWaybill.getSubWaybillList()) {
                if (subWaybill == null)
                    continue;
                String subWaybillNo = subWaybill.getSubWaybillNo();
                // The lookup matches on dispatchNo, hewbNo, scanType and createOrgCode, so the
                // same hewbNo can still be inserted under another plan, scan type or org.
                TaskDispatchHewb dispatchHewb = queryTaskDispatchPlanWabyillSub(dispatchPlan, subWaybillNo);
                if (dispatchHewb != null)
                    continue;
                // ewbNo comes from the parent waybill, not from the sub-waybill. The column list
                // leaves orgCode, orgName, scanData, trayNum, materialNo and packageTaskNo out, so
                // they keep their column defaults. scanTime is stamped with server time whatever
                // scanState the sub-waybill reports for this scan type.
                db.execSQL("insert into pdaTaskDispatchScan(dispatchNo,carLine,ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,scanType,createOrgCode,createUserCode,scanTime) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), taskDispatchWaybill.getWaybillNo(), subWaybill.getSubWaybillNo(), subWaybill.getScanStatus(), subWaybill.getScanState(dispatchPlan.getScanType()),
                                subWaybill.getFrontOrgCode(), subWaybill.getFrontOrgName(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),SystemClockUtils.getInstance().getServerTime()});
            }
            // Marking success before endTransaction in the finally block is what makes the batch
            // commit. An exception thrown before this point leaves the mark unset and the whole
            // batch is rolled back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            // The log line carries the class name, a method name read from the current stack trace
            // and the exception text. Failures are only visible here and through the false return.
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {
            // Runs for both the true and false returns, so the transaction begun above is always
            // ended, committing or rolling back.
            db.endTransaction();
        }

    }
    /**
     * List overload of the seeding method, with the same transaction, null-skip and duplicate-skip
     * rules. It differs in two ways: ewbNo is read from each sub-waybill's own waybill number, so
     * one call can cover sub-waybills of different waybills, and it also stores materialNo and
     * packageTaskNo. A null list throws inside the try and yields false.
     */
    public static synchronized boolean saveTaskDispatchPlanWaybillSubList(TaskDispatchPlan dispatchPlan, List<TaskDispatchHewb> taskDispatchHewbList) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (TaskDispatchHewb subWaybill : taskDispatchHewbList) {
                if (subWaybill == null)
                    continue;
                String subWaybillNo = subWaybill.getSubWaybillNo();
                // Same per-plan existence check as the waybill overload. Because it runs inside
                // the open transaction on this thread, rows inserted earlier in this loop also
                // count as existing.
                TaskDispatchHewb dispatchHewb = queryTaskDispatchPlanWabyillSub(dispatchPlan, subWaybillNo);
                if (dispatchHewb != null)
                    continue;
                // Fourteen columns are bound positionally. Adding a column means keeping the
                // column list, the placeholder count and the Object array in the same order.
                db.execSQL("insert into pdaTaskDispatchScan(dispatchNo,carLine,ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,scanType,createOrgCode,createUserCode,scanTime,materialNo,packageTaskNo) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), subWaybill.getWaybillNo(), subWaybill.getSubWaybillNo(), subWaybill.getScanStatus(), subWaybill.getScanState(dispatchPlan.getScanType()),
                                subWaybill.getFrontOrgCode(), subWaybill.getFrontOrgName(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),SystemClockUtils.getInstance().getServerTime(),subWaybill.getMaterialNo(),subWaybill.getPackageTaskNo()});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Inserts exactly one scan row without first looking for an existing row with the same hewbNo,
     * unlike the two list overloads above. A null sub-waybill returns false before any transaction
     * starts. A null plan throws inside the try, which rolls back and returns false.
     */
    public static synchronized boolean saveTaskDispatchPlanWaybillSub(TaskDispatchPlan dispatchPlan, TaskDispatchHewb subWaybill) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        if (subWaybill==null){
            return false;
        }
        try {
            // A transaction around a single statement, so the insert is committed only when
            // setTransactionSuccessful is reached.
            db.beginTransaction();
                String subWaybillNo = subWaybill.getSubWaybillNo();
                // Same fourteen columns as the list overload, with ewbNo taken from the
                // sub-waybill itself and scanTime always set to current server time.
                db.execSQL("insert into pdaTaskDispatchScan(dispatchNo,carLine,ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,scanType,createOrgCode,createUserCode,scanTime,materialNo,packageTaskNo) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), subWaybill.getWaybillNo(), subWaybillNo, subWaybill.getScanStatus(), subWaybill.getScanState(dispatchPlan.getScanType()),
                                subWaybill.getFrontOrgCode(), subWaybill.getFrontOrgName(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),SystemClockUtils.getInstance().getServerTime(),subWaybill.getMaterialNo(),subWaybill.getPackageTaskNo()});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {

            db.endTransaction();
        }

    }

    /**
     * 插入子单号扫描记录
     *
     * @param dispatchPlan        任务计划
     * @param taskDispatchWaybill 运单
     * @param subWaybill          子单号
     * @return
     */
    public static synchronized boolean insertTaskDispatchPlanWaybillSub(TaskDispatchPlan dispatchPlan, TaskDispatchWaybill taskDispatchWaybill, TaskDispatchHewb subWaybill) {
        // Inserts one fully populated scan row with no transaction of its own, so a caller's
        // surrounding transaction, if any, governs the commit. Unlike the save methods it also
        // stores the next org from the waybill, scanData and trayNum. The package task number and
        // material number fall back to the waybill's values when the sub-waybill's are null or
        // empty. A null argument throws inside the try and returns false.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String packageTaskNo = subWaybill.getPackageTaskNo();
            // multiplePackage is true when the sub-waybill has no package task number of its own.
            // Example: sub-waybill packageTaskNo "" with waybill packageTaskNo "P1" stores "P1",
            // while sub-waybill "P2" stores "P2" regardless of the waybill.
            boolean multiplePackage = TextUtils.isEmpty(packageTaskNo);
            String temPackageTaskNo = multiplePackage ? taskDispatchWaybill.getPackageTaskNo() : packageTaskNo;
            String materialNo = subWaybill.getMaterialNo();
            //子单号上为空时取运单上的值
            String temMaterialNo = (TextUtils.isEmpty(materialNo)) ? taskDispatchWaybill.getMaterialNo() : materialNo;
            // scanTime is left as an empty string when the sub-waybill's scan state for this scan
            // type is 0, and set to server time otherwise. Pending rows therefore carry no
            // timestamp until they are scanned.
            db.execSQL("insert into pdaTaskDispatchScan(dispatchNo,carLine,ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,orgCode,orgName,scanType,createOrgCode,createUserCode,scanData,scanTime,trayNum,materialNo,packageTaskNo) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), taskDispatchWaybill.getWaybillNo(), subWaybill.getSubWaybillNo(), subWaybill.getScanStatus(), subWaybill.getScanState(dispatchPlan.getScanType()), subWaybill.getFrontOrgCode(), subWaybill.getFrontOrgName(), taskDispatchWaybill.getNextOrgCode(),taskDispatchWaybill.getNextOrgName(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),subWaybill.getScanData(), subWaybill.getScanState(dispatchPlan.getScanType())==0?"":SystemClockUtils.getInstance().getServerTime(),subWaybill.getTrayNum(),temMaterialNo,temPackageTaskNo});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }

    }

    /**
     * 插入托盘运单的子单号扫描记录
     *
     * @param dispatchPlan        任务计划
     * @param taskDispatchWaybill 托盘运单
     * @param subWaybill          子单号
     * @return
     */
    public static boolean insertTaskDispatchPlanWaybillSub(TaskDispatchPlan dispatchPlan, TaskTrayWaybill taskDispatchWaybill, TaskDispatchHewb subWaybill) {
        // Tray variant of the insert, not synchronized, unlike the waybill overload. materialNo
        // and packageTaskNo always come from the tray waybill, with no fallback to the
        // sub-waybill's own values. ewbNo and the next org also come from the tray waybill.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Apart from the tray-sourced waybill fields, the eighteen bound values follow the
            // same order and the same empty-scanTime rule as the waybill overload.
            db.execSQL("insert into pdaTaskDispatchScan(dispatchNo,carLine,ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,orgCode,orgName,scanType,createOrgCode,createUserCode,scanData,scanTime,trayNum,materialNo,packageTaskNo) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), taskDispatchWaybill.getWaybillNo(), subWaybill.getSubWaybillNo(), subWaybill.getScanStatus(), subWaybill.getScanState(dispatchPlan.getScanType()), subWaybill.getFrontOrgCode(), subWaybill.getFrontOrgName(), taskDispatchWaybill.getNextOrgCode(), taskDispatchWaybill.getNextOrgName(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),subWaybill.getScanData(),subWaybill.getScanState(dispatchPlan.getScanType())==0?"":SystemClockUtils.getInstance().getServerTime(),subWaybill.getTrayNum(),taskDispatchWaybill.getMaterialNo(),taskDispatchWaybill.getPackageTaskNo()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }

    }

    /**
     * 查找分拨扫描子单号
     *
     * @param dispatchPlan
     * @param subWaybillNo
     * @return
     */
    public static TaskDispatchHewb queryTaskDispatchPlanWabyillSub(TaskDispatchPlan dispatchPlan, String subWaybillNo) {
        // Locks the class monitor, the same lock the static synchronized methods use, so this
        // lookup cannot interleave with the synchronized inserts and deletes. It returns null both
        // when no row matches and when the query fails.
        synchronized (PdaTaskDispatchPlanWaybillScanDB.class) {
            Cursor cursor = null;
            TaskDispatchHewb subWaybill = null;
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // orgCode and orgName come from the joined plan-waybill row, and are null when
                // that table has no row for the same dispatchNo, createOrgCode and ewbNo. Every
                // other column comes from the scan row.
                stringBuilder.append(" select  T1.dispatchNo,T1.carLine,T1.ewbNo,T1.hewbNo,T1.scanState,T1.priorOrgCode,T1.priorOrgName,T2.orgCode,T2.orgName,T1.trayNum");
                stringBuilder.append(" from pdaTaskDispatchScan T1");
                stringBuilder.append(" left join pdaTaskDispatchPlanWaybill T2 on T1.dispatchNo = T2.dispatchNo AND T1.createOrgCode = T2.createOrgCode AND T1.ewbNo = T2.ewbNo");
                // All four filters are bound as strings. scanType is converted with String.valueOf
                // so it can go into the String[] argument array.
                stringBuilder.append(" where T1.dispatchNo = ? and T1.hewbNo=? and T1.scanType=? and T1.createOrgCode=? ");
                cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(stringBuilder.toString(), new String[]{dispatchPlan.getDispatchNo(), subWaybillNo, String.valueOf(dispatchPlan.getScanType()), dispatchPlan.getOrgCode()});
                // If several rows match, each pass builds a new object and only the last one read
                // survives. With no ORDER BY, which row that is is not fixed by the query. No rows
                // leaves the result null.
                while (cursor.moveToNext()) {
                    subWaybill = new TaskDispatchHewb();
                    String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                    String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                    String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                    String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                    // scanState is read as an int. scanStatus, materialNo and packageTaskNo are
                    // not selected here, so they keep the TaskDispatchHewb defaults on the
                    // returned object.
                    int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                    String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                    String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                    String orgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                    String orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                    String trayNum = cursor.getString(cursor.getColumnIndexOrThrow("trayNum"));
                    subWaybill.setDispatchNo(dispatchNo);
                    subWaybill.setCarLine(carLine);
                    subWaybill.setWaybillNo(ewbNo);
                    subWaybill.setSubWaybillNo(hewbNo);
                    subWaybill.setScanState(scanState);
                    subWaybill.setFrontOrgCode(priorOrgCode);
                    subWaybill.setFrontOrgName(priorOrgName);
                    // The joined plan-waybill org fills the next-org fields, while the scan row's
                    // priorOrg fields fill the front-org fields.
                    subWaybill.setNextOrgCode(orgCode);
                    subWaybill.setNextOrgName(orgName);
                    subWaybill.setTrayNum(trayNum);
                }
                return subWaybill;
            } catch (Exception e) {
                // This lookup logs through ExceptionMessageUtils.errorTrackSpace rather than
                // e.toString(), which most other methods here use.
                Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), ExceptionMessageUtils.errorTrackSpace(e)));
                return null;
            } finally {
                // The cursor is closed after the return value has already been computed, on
                // success and on failure alike.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    /**
     * 查找分拨扫描子单号（根据子单号或包裹任务号)
     *
     * @param dispatchPlanList
     * @param waybillNo
     * @return
     */
    public static TaskDispatchHewb queryTaskDispatchPlanWaybillSub(List<TaskDispatchPlan> dispatchPlanList, String waybillNo) {
        // Looks up one scan row across several plans, matching the given code against either
        // hewbNo or packageTaskNo. A scanned package task number therefore finds one of the rows
        // that carry it. scanType and createOrgCode come from the first plan, so all plans in the
        // list are assumed to share them. An empty list makes get(0) throw, and the method returns
        // null.
        synchronized (PdaTaskDispatchPlanWaybillScanDB.class) {
            Cursor cursor = null;
            TaskDispatchHewb subWaybill = null;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(" select  T1.dispatchNo,T1.carLine,T1.ewbNo,T1.hewbNo,T1.scanState,T1.priorOrgCode,T1.priorOrgName,T2.orgCode,T2.orgName,T1.trayNum,");
                sb.append(" T1.materialNo,T1.packageTaskNo ");
                sb.append(" from pdaTaskDispatchScan T1");
                sb.append(" left join pdaTaskDispatchPlanWaybill T2 on T1.dispatchNo = T2.dispatchNo AND T1.createOrgCode = T2.createOrgCode AND T1.ewbNo = T2.ewbNo");
                sb.append(" where T1.dispatchNo in( ");
                int size = dispatchPlanList.size();
                for (int i = 0; i < size; i++) {
                    TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                    sb.append("'");
                    // Each dispatchNo is inlined as a quoted literal with embedded single quotes
                    // doubled. Example: plans "D1" and "O'K" produce 'D1','O''K'. A null
                    // dispatchNo becomes the literal 'null' through String.valueOf.
                    sb.append(String.valueOf(taskDispatchPlan.getDispatchNo()).replace("'", "''"));
                    sb.append("'");
                    // A comma goes after every literal except the last, so a list of size 1 yields
                    // just 'D1'.
                    if (i != size - 1) {
                        sb.append(",");
                    }

                }
                // The same code is bound to both placeholders so either column can match. Only the
                // IN list is inlined, and all other values stay bound parameters.
                sb.append(") and (T1.hewbNo=? OR T1.packageTaskNo=? )and T1.scanType=? and T1.createOrgCode=? ");
                SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
                // Only the first plan supplies scanType and orgCode, even when the listed plans
                // differ in them.
                TaskDispatchPlan dispatchPlan = dispatchPlanList.get(0);
                cursor = db.rawQuery(sb.toString(),new String[]{waybillNo,waybillNo, String.valueOf(dispatchPlan.getScanType()), dispatchPlan.getOrgCode()});
                // When a package task number matches several sub-waybill rows, only the last one
                // read is returned. materialNo and packageTaskNo are mapped here as well, unlike
                // the single-plan lookup.
                while (cursor.moveToNext()) {
                    subWaybill = new TaskDispatchHewb();
                    String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                    String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                    String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                    String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                    int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                    String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                    String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                    String orgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                    String orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                    String trayNum = cursor.getString(cursor.getColumnIndexOrThrow("trayNum"));
                    String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                    String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                    subWaybill.setDispatchNo(dispatchNo);
                    subWaybill.setCarLine(carLine);
                    subWaybill.setWaybillNo(ewbNo);
                    subWaybill.setSubWaybillNo(hewbNo);
                    subWaybill.setScanState(scanState);
                    subWaybill.setFrontOrgCode(priorOrgCode);
                    subWaybill.setFrontOrgName(priorOrgName);
                    subWaybill.setNextOrgCode(orgCode);
                    subWaybill.setNextOrgName(orgName);
                    subWaybill.setTrayNum(trayNum);
                    subWaybill.setMaterialNo(materialNo);
                    subWaybill.setPackageTaskNo(packageTaskNo);
                }
                return subWaybill;
            } catch (Exception e) {
                Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), ExceptionMessageUtils.errorTrackSpace(e)));
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    /**
     * 查找分拨扫描子单号（根据任务计划)
     * @param dispatchPlanList
     * @return
     */
    public static TaskDispatchHewb queryTaskDispatchListWabyillSub(List<TaskDispatchPlan> dispatchPlanList, String subWaybillNo,
                                                                   int scanType, String orgCode) {
        // Variant of the multi-plan lookup that takes scanType and orgCode as arguments instead of
        // reading them from the first plan, and also returns the temperature range and product
        // type of the joined plan-waybill row. An empty plan list produces IN ( ), which SQLite
        // accepts and which matches nothing, so the result is null.
        synchronized (PdaTaskDispatchPlanWaybillScanDB.class) {
            Cursor cursor = null;
            TaskDispatchHewb subWaybill = null;
            try {
                Map<String, String> map=new HashMap<>();
                StringBuffer dispatchNoSb = new StringBuffer();
                int size = dispatchPlanList.size();
                for (int i = 0; i < size; i++) {
                    TaskDispatchPlan dispatchPlan = dispatchPlanList.get(i);
                    String dispatchNo = dispatchPlan.getDispatchNo();
                    dispatchNoSb.append("'");
                    // Same quoting rule as the other multi-plan methods, with single quotes
                    // doubled and a null dispatchNo written as 'null'.
                    dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                    dispatchNoSb.append("'");
                    if (i+1<size)
                        dispatchNoSb.append(",");
                    map.put(dispatchNo,dispatchPlan.getPlatformNo());
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" select T1.dispatchNo,T1.carLine,T1.ewbNo,T1.hewbNo,T1.scanState,T1.priorOrgCode,T1.priorOrgName,T2.orgCode,T2.orgName,T1.trayNum,");
                stringBuilder.append(" T1.materialNo,T1.packageTaskNo ");
                // The temperature and product columns come from T2, so they are null when no
                // plan-waybill row joins.
                stringBuilder.append(" ,T2.temperatureRangeName,T2.temperatureRangeCode,T2.productTypeCode,T2.productTypeName ");
                stringBuilder.append(" from pdaTaskDispatchScan T1");
                stringBuilder.append(" left join pdaTaskDispatchPlanWaybill T2 on T1.dispatchNo = T2.dispatchNo AND T1.createOrgCode = T2.createOrgCode AND T1.ewbNo = T2.ewbNo");
                stringBuilder.append(" where T1.dispatchNo in( ");
                stringBuilder.append(dispatchNoSb);
                stringBuilder.append(" ) and (T1.hewbNo=? OR T1.packageTaskNo=? ) and T1.scanType=? and T1.createOrgCode=? ");
                SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
                // The code is bound twice, for hewbNo and for packageTaskNo, followed by the
                // caller's scanType and orgCode.
                cursor = db.rawQuery(stringBuilder.toString(),new String[]{subWaybillNo,subWaybillNo, String.valueOf(scanType), orgCode});
                while (cursor.moveToNext()) {
                    subWaybill = new TaskDispatchHewb();
                    String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                    String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                    String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                    String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                    int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                    String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                    String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                    // Named orgCode1 because orgCode is already the method's parameter. It holds
                    // the joined next-org code.
                    String orgCode1 = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                    String orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                    String trayNum = cursor.getString(cursor.getColumnIndexOrThrow("trayNum"));
                    String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                    String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                    String productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                    String productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                    String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                    String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                    subWaybill.setDispatchNo(dispatchNo);
                    subWaybill.setCarLine(carLine);
                    subWaybill.setWaybillNo(ewbNo);
                    subWaybill.setSubWaybillNo(hewbNo);
                    subWaybill.setScanState(scanState);
                    subWaybill.setFrontOrgCode(priorOrgCode);
                    subWaybill.setFrontOrgName(priorOrgName);
                    subWaybill.setNextOrgCode(orgCode1);
                    subWaybill.setNextOrgName(orgName);
                    subWaybill.setTrayNum(trayNum);
                    subWaybill.setTemperatureRangeCode(temperatureRangeCode);
                    subWaybill.setTemperatureRangeName(temperatureRangeName);
                    subWaybill.setProductTypeCode(productTypeCode);
                    subWaybill.setProductTypeName(productTypeName);
                    subWaybill.setMaterialNo(materialNo);
                    subWaybill.setPackageTaskNo(packageTaskNo);
                }
                // null means either no match or a failed query, as with the other single-row
                // lookups.
                return subWaybill;
            } catch (Exception e) {
                Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    /**
     * 查找分拨扫描子单号（根据运单号)
     * @param dispatchPlanList
     * @return
     */
    public static TaskDispatchHewb queryTaskDispatchListSubWaybillByWaybill(List<TaskDispatchPlan> dispatchPlanList, String ewbNo,
                                                                            int scanType, String orgCode) {
        // Returns one scan row for a waybill number across several plans, without a join and
        // without the class lock. Only dispatchNo, carLine, ewbNo, hewbNo, scanState, materialNo
        // and packageTaskNo are set. If the waybill has several sub-waybill rows, the last one
        // read is returned, so this only shows that some row exists and what one of them holds.
        Cursor cursor = null;
        TaskDispatchHewb subWaybill = null;
        try {
            Map<String, String> map=new HashMap<>();
            StringBuffer dispatchNoSb = new StringBuffer();
            int size = dispatchPlanList.size();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan dispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = dispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");
                map.put(dispatchNo,dispatchPlan.getPlatformNo());
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" select  T1.dispatchNo,T1.carLine,T1.ewbNo,T1.hewbNo,T1.scanState,T1.materialNo,T1.packageTaskNo ");
            stringBuilder.append(" from pdaTaskDispatchScan T1");
            stringBuilder.append(" where T1.dispatchNo in( ");
            stringBuilder.append(dispatchNoSb);
            // Matches on ewbNo only, never on hewbNo or packageTaskNo, unlike the sub-waybill
            // lookups above.
            stringBuilder.append(" ) and T1.ewbNo =? and T1.scanType=? and T1.createOrgCode=? ");
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            cursor = db.rawQuery(stringBuilder.toString(),new String[]{ewbNo, String.valueOf(scanType), orgCode});
            while (cursor.moveToNext()) {
                subWaybill = new TaskDispatchHewb();
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                // Named ewbNo1 because ewbNo is the method parameter. It holds the stored waybill
                // number.
                String ewbNo1 = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));

                subWaybill.setDispatchNo(dispatchNo);
                subWaybill.setCarLine(carLine);
                subWaybill.setWaybillNo(ewbNo1);
                subWaybill.setSubWaybillNo(hewbNo);
                subWaybill.setScanState(scanState);
                subWaybill.setMaterialNo(materialNo);
                subWaybill.setPackageTaskNo(packageTaskNo);
            }
            return subWaybill;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Single-plan lookup by hewbNo, run under the class lock and reading the scan table alone with
     * no plan-waybill join. Only waybill, sub-waybill, scan state, front org and tray number are
     * copied onto the result. No match returns null.
     */
    public static synchronized TaskDispatchHewb queryUnloadTaskDispatchPlanWaybillScan(TaskDispatchPlan dispatchPlan, String subWaybillNo) {
        Cursor cursor = null;
        try {
            // The four filters mirror the scan table's usual key of dispatchNo, hewbNo, scanType
            // and createOrgCode.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,trayNum from pdaTaskDispatchScan where dispatchNo = ? and hewbNo=? and scanType=? and createOrgCode=? ", new String[]{dispatchPlan.getDispatchNo(), subWaybillNo, String.valueOf(dispatchPlan.getScanType()), dispatchPlan.getOrgCode()});
            TaskDispatchHewb subWaybill = null;
            while (cursor.moveToNext()) {
                subWaybill = new TaskDispatchHewb();
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                int scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String trayNum = cursor.getString(cursor.getColumnIndexOrThrow("trayNum"));
                subWaybill.setWaybillNo(ewbNo);
                subWaybill.setSubWaybillNo(hewbNo);
                subWaybill.setScanState(scanState);
                subWaybill.setFrontOrgCode(priorOrgCode);
                subWaybill.setFrontOrgName(priorOrgName);
                subWaybill.setTrayNum(trayNum);
            }
            return subWaybill;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询已扫描的子单号扫描记录
     *
     * @param dispatchPlanList
     * @param hewbNo
     * @return
     */
    public static TaskDispatchHewb queryUnloadWaybillScanByTaskDispatchPlan(List<TaskDispatchPlan> dispatchPlanList, String hewbNo) {
        // Finds an already scanned row (scanState = 1) across several plans, matching the code
        // against hewbNo or packageTaskNo. A null or empty plan list returns null before any SQL
        // is built. scanType and createOrgCode come from the first plan. Rows still at scanState 0
        // are never returned.
        Cursor cursor = null;
        try {
            if (dispatchPlanList == null)
                return null;
            if (dispatchPlanList.isEmpty())
                return null;
            int size = dispatchPlanList.size();
            StringBuffer dispatchNoSb = new StringBuffer();
            for (int i = 0; i < size; i++) {
                String dispatchNo = dispatchPlanList.get(i).getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size){
                    dispatchNoSb.append(",");
                }

            }
            TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(0);
            // The IN list is concatenated onto the end of the statement, after the bound
            // placeholders, so the String[] order is hewbNo, hewbNo, scanType and orgCode.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select dispatchNo,carLine, ewbNo,hewbNo,scanStatus,scanState,priorOrgCode,priorOrgName,trayNum,packageTaskNo  from pdaTaskDispatchScan where scanState = 1  and (hewbNo=? OR packageTaskNo=? ) and scanType=? and createOrgCode=? and dispatchNo in(" + dispatchNoSb.toString() + " )", new String[]{hewbNo,hewbNo, String.valueOf(taskDispatchPlan.getScanType()), taskDispatchPlan.getOrgCode()});
            TaskDispatchHewb subWaybill = null;
            // For a package task number with several scanned rows, only the last row read is
            // returned, with dispatchNo, carLine and packageTaskNo set so the caller can see which
            // plan it came from.
            while (cursor.moveToNext()) {
                subWaybill = new TaskDispatchHewb();
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNoDb = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                int scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String trayNum = cursor.getString(cursor.getColumnIndexOrThrow("trayNum"));
                String dispatchNo1 = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                subWaybill.setWaybillNo(ewbNo);
                subWaybill.setSubWaybillNo(hewbNoDb);
                subWaybill.setScanState(scanState);
                subWaybill.setFrontOrgCode(priorOrgCode);
                subWaybill.setFrontOrgName(priorOrgName);
                subWaybill.setTrayNum(trayNum);
                subWaybill.setDispatchNo(dispatchNo1);
                subWaybill.setCarLine(carLine);
                subWaybill.setPackageTaskNo(packageTaskNo);

            }
            return subWaybill;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists the distinct hewbNo values still unscanned (scanState = 0) in the given plans whose
     * ewbNo or hewbNo equals the code. A waybill number lists its pending sub-waybills, and a
     * sub-waybill number lists itself only if it is pending. Unlike most queries here, it filters
     * by neither scanType nor createOrgCode. An empty plan list matches nothing, and on error the
     * hewbNo values gathered so far are returned.
     */
    public static List<String> queryUnScanWaybillSubList(List<TaskDispatchPlan> dispatchPlanList, String ewbNo) {
        List<String> ewbNoList=new ArrayList<>();
        Cursor cursor = null;
        try {
            int size = dispatchPlanList.size();
            StringBuffer dispatchNoSb = new StringBuffer();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");

            }
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // GROUP BY hewbNo collapses duplicates, so a hewbNo present in two listed plans
            // appears once in the result.
            cursor = db.rawQuery("SELECT  hewbNo FROM pdaTaskDispatchScan WHERE scanState =0  AND (ewbNo = ? OR hewbNo=? ) AND  dispatchNo in( " + dispatchNoSb.toString() + ") group by hewbNo ", new String[]{ewbNo, ewbNo});
            while (cursor.moveToNext()) {
                String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                ewbNoList.add(hewbNo);
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ewbNoList;
    }

    /**
     * 查找运单
     *
     * @param dispatchPlan
     * @return
     */
    public static List<TaskDispatchWaybill> queryTaskUnloadWaybillByDispatch(TaskDispatchPlan dispatchPlan) {
        // Lists every waybill of one plan from the plan-waybill table with its scanned-piece
        // count, newest scan first. The subquery left-joins scan rows per waybill and sums
        // scanState, so with states 0 or 1 the sum counts scanned sub-waybills. Example: rows with
        // states 1, 1, 0 give scanNum 2. On error the rows built so far are returned.
        Cursor cursor = null;
        List<TaskDispatchWaybill> list = new ArrayList<>();
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" SELECT T.ewbNo,T.piece,T.deliverPiece,r.scanNum,T.weight,T.volume, T.orgCode,T.orgName,r.priorOrgCode,r.priorOrgName,");
            stringBuffer.append(" T.productTypeCode,T.productTypeName,T.temperatureRangeCode,T.temperatureRangeName,T.tag");
            stringBuffer.append(" from pdaTaskDispatchPlanWaybill T");
            stringBuffer.append(" LEFT JOIN (");
            // priorOrgCode and priorOrgName are bare columns next to the aggregates, so they come
            // from one of the grouped scan rows. max(scanTime) picks the latest stamp for the
            // outer ORDER BY.
            stringBuffer.append(" SELECT T1.dispatchNo,T1.ewbNo,SUM(scanState) scanNum,max(T2.scanTime) scanTime,T2.priorOrgCode,T2.priorOrgName,T1.createOrgCode,T1.scanType");
            stringBuffer.append(" from pdaTaskDispatchPlanWaybill T1");
            stringBuffer.append(" LEFT JOIN pdaTaskDispatchScan T2 ON T1.dispatchNo = T2.dispatchNo AND T1.ewbNo = T2.ewbNo AND T1.scanType = T2.scanType AND T1.createOrgCode = T2.createOrgCode");
            stringBuffer.append(" WHERE T1.dispatchNo = ? AND T1.createOrgCode =? AND T1.scanType = ?");
            // Grouping is by the scan side's ewbNo, and the outer join links each plan-waybill row
            // to its group on ewbNo, dispatchNo, createOrgCode and scanType.
            stringBuffer.append(" GROUP BY T2.ewbNo ) r  ");
            stringBuffer.append(" ON T.ewbNo = r.ewbNo AND T.dispatchNo = r.dispatchNo AND T.createOrgCode = r.createOrgCode AND T.scanType = r.scanType ");
            stringBuffer.append(" WHERE   T.dispatchNo = ? AND T.createOrgCode =? AND T.scanType = ?");
            // Waybills with no matched group have a null scanTime, which SQLite sorts lowest and
            // therefore puts last in DESC order.
            stringBuffer.append(" ORDER BY r.scanTime DESC");
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Six parameters: the first three filter the subquery and the last three filter the
            // outer plan-waybill rows, with the same plan values for both.
            cursor = db.rawQuery(stringBuffer.toString(), new String[]{dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType()), dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType())});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int totalPiece = cursor.getInt(cursor.getColumnIndexOrThrow("piece"));
                int unloadingHandoverPiece = cursor.getInt(cursor.getColumnIndexOrThrow("deliverPiece"));
                // A waybill with no scan rows has a null scanNum, which reaches the object as 0
                // from the SQLite cursor.
                int scanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("scanNum"));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                String nextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                String nextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                String productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                TaskDispatchWaybill TaskDispatchWaybill = new TaskDispatchWaybill();
                TaskDispatchWaybill.setWaybillNo(ewbNo);
                TaskDispatchWaybill.setTotalPiece(totalPiece);
                TaskDispatchWaybill.setUnloadingHandoverPiece(unloadingHandoverPiece);
                TaskDispatchWaybill.setScanPiece(scanPiece);
                TaskDispatchWaybill.setWeight(weight);
                TaskDispatchWaybill.setVolume(volume);
                TaskDispatchWaybill.setNextOrgCode(nextOrgCode);
                TaskDispatchWaybill.setNextOrgName(nextOrgName);
                TaskDispatchWaybill.setPriorOrgCode(priorOrgCode);
                TaskDispatchWaybill.setPriorOrgName(priorOrgName);
                TaskDispatchWaybill.setProductTypeCode(productTypeCode);
                TaskDispatchWaybill.setProductTypeName(productTypeName);
                TaskDispatchWaybill.setTemperatureRangeCode(temperatureRangeCode);
                TaskDispatchWaybill.setTemperatureRangeName(temperatureRangeName);
                TaskDispatchWaybill.setTag(tag);
                list.add(TaskDispatchWaybill);
            }
            return list;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return list;
        } finally {
            // The isClosed check keeps an already closed cursor from being closed twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    /**
     * 查询子单号
     * @param dispatchPlanList
     */
    public static List<TaskDispatchHewb> queryTaskDispatchSubWaybillByDispatchPlan(List<TaskDispatchPlan> dispatchPlanList) {
        // Returns every scan row of the listed plans for the first plan's createOrgCode and
        // scanType, newest scanTime first, one TaskDispatchHewb per row with scan state, scan
        // status and the package and material numbers. An empty plan list makes get(0) throw, and
        // an empty list is returned.
        Cursor cursor = null;
        List<TaskDispatchHewb> hewbList = new ArrayList<>();
        try {
            TaskDispatchPlan dispatchPlan = dispatchPlanList.get(0);
            StringBuffer dispatchNoSb = new StringBuffer();
            int size = dispatchPlanList.size();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");

            }
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" select T1.dispatchNo,T1.carLine,T1.ewbNo,T1.hewbNo, T1.priorOrgCode,T1.priorOrgName,T1.scanType,T1.scanStatus,T1.scanState, ");
            stringBuffer.append(" T1.materialNo,T1.packageTaskNo ");
            stringBuffer.append(" FROM pdaTaskDispatchScan T1 ");
            stringBuffer.append(" WHERE T1.dispatchNo in( ");
            stringBuffer.append(dispatchNoSb.toString());
            // Pending rows store scanTime as an empty string, which sorts below any stamped time,
            // so in this DESC order they come after the scanned rows.
            stringBuffer.append(" ) AND T1.createOrgCode =? AND T1.scanType = ? ORDER BY T1.scanTime DESC");
            cursor = db.rawQuery(stringBuffer.toString(),new String[]{dispatchPlan.getOrgCode() , String.valueOf(dispatchPlan.getScanType())});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                int scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                TaskDispatchHewb hewb=new TaskDispatchHewb();
                hewb.setDispatchNo(dispatchNo);
                hewb.setCarLine(carLine);
                hewb.setWaybillNo(ewbNo);
                hewb.setSubWaybillNo(hewbNo);
                hewb.setFrontOrgCode(priorOrgCode);
                hewb.setFrontOrgName(priorOrgName);
                hewb.setScanType(scanType);
                hewb.setScanState(scanState);
                hewb.setScanStatus(scanStatus);
                hewb.setMaterialNo(materialNo);
                hewb.setPackageTaskNo(packageTaskNo);
                hewbList.add(hewb);
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        } finally {
            if (cursor != null&&!cursor.isClosed()) {
                cursor.close();
            }
        }
        return hewbList;
    }
    /**
     * 查询子单号
     * @param dispatchPlanList
     */
    public static List<TaskDispatchHewb> queryTaskDispatchSubWaybillByDispatchPlanAndWaybillNo(List<TaskDispatchPlan> dispatchPlanList, String wabyillNo) {
        // Same as the all-rows query but restricted to one waybill number. It does not read
        // materialNo or packageTaskNo, so those stay unset on each returned object. An empty plan
        // list throws at get(0), and an empty list is returned.
        Cursor cursor = null;
        List<TaskDispatchHewb> hewbList = new ArrayList<>();
        try {
            TaskDispatchPlan dispatchPlan = dispatchPlanList.get(0);
            StringBuffer dispatchNoSb = new StringBuffer();
            int size = dispatchPlanList.size();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");

            }
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" select T1.dispatchNo,T1.carLine,T1.ewbNo,T1.hewbNo, T1.priorOrgCode,T1.priorOrgName,T1.scanType,T1.scanStatus,T1.scanState  ");
            stringBuffer.append(" FROM pdaTaskDispatchScan T1 ");
            stringBuffer.append(" WHERE T1.dispatchNo in( ");
            stringBuffer.append(dispatchNoSb.toString());
            stringBuffer.append(" ) AND T1.createOrgCode =? AND T1.scanType = ? AND T1.ewbNo = ?  ORDER BY T1.scanTime DESC");
            // Bound in order: orgCode, scanType, then the waybill number. The IN list is inlined
            // earlier in the statement.
            cursor = db.rawQuery(stringBuffer.toString(),new String[]{dispatchPlan.getOrgCode() , String.valueOf(dispatchPlan.getScanType()),wabyillNo});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String hewbNo = cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                String carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                int scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                int scanState = cursor.getInt(cursor.getColumnIndexOrThrow("scanState"));
                TaskDispatchHewb hewb=new TaskDispatchHewb();
                hewb.setDispatchNo(dispatchNo);
                hewb.setCarLine(carLine);
                hewb.setWaybillNo(ewbNo);
                hewb.setSubWaybillNo(hewbNo);
                hewb.setFrontOrgCode(priorOrgCode);
                hewb.setFrontOrgName(priorOrgName);
                hewb.setScanType(scanType);
                hewb.setScanState(scanState);
                hewb.setScanStatus(scanStatus);
                hewbList.add(hewb);
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        } finally {
            if (cursor != null&&!cursor.isClosed()) {
                cursor.close();
            }
        }
        return hewbList;
    }
    /**
     * Multi-plan version of the per-waybill scan summary. It also carries dispatchNo, stockPiece
     * and the plan's platformNo. scanType and createOrgCode are explicit arguments, bound twice in
     * the order orgCode, scanType, orgCode, scanType. On error the waybills built so far are
     * returned.
     */
    public static List<TaskDispatchWaybill> queryTaskLoadWaybillByDispatchList(List<TaskDispatchPlan> dispatchPlanList, String orgCode, int scanType) {
        Cursor cursor = null;
        List<TaskDispatchWaybill> list = new ArrayList<>();
        try {
            Map<String, String> map=new HashMap<>();
            StringBuffer dispatchNoSb = new StringBuffer();
            int size = dispatchPlanList.size();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");
                // The map links each dispatchNo to its plan's platformNo so every returned waybill
                // can be tagged without another query. With duplicate dispatchNos, the later
                // plan's value wins.
                map.put(dispatchNo,taskDispatchPlan.getPlatformNo());

            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" SELECT T.dispatchNo,T.ewbNo,T.piece,T.deliverPiece,r.scanNum,T.weight,T.volume, T.orgCode,T.orgName,r.priorOrgCode,r.priorOrgName,");
            stringBuffer.append(" T.productTypeCode,T.productTypeName,T.temperatureRangeCode,T.temperatureRangeName,T.tag,T.stockPiece");
            stringBuffer.append(" from pdaTaskDispatchPlanWaybill T");
            stringBuffer.append(" LEFT JOIN (");
            // Same aggregation as the single-plan summary: SUM(scanState) per scan-side ewbNo,
            // with the latest scanTime used for ordering.
            stringBuffer.append(" SELECT T1.dispatchNo,T1.ewbNo,SUM(scanState) scanNum,max(T2.scanTime) scanTime,T2.priorOrgCode,T2.priorOrgName,T1.createOrgCode,T1.scanType");
            stringBuffer.append(" from pdaTaskDispatchPlanWaybill T1");
            stringBuffer.append(" LEFT JOIN pdaTaskDispatchScan T2 ON T1.dispatchNo = T2.dispatchNo AND T1.ewbNo = T2.ewbNo AND T1.scanType = T2.scanType AND T1.createOrgCode = T2.createOrgCode");
            stringBuffer.append(" WHERE T1.dispatchNo in(");
            stringBuffer.append(dispatchNoSb.toString());
            stringBuffer.append(" ) AND T1.createOrgCode =? AND T1.scanType = ?");
            stringBuffer.append(" GROUP BY T2.ewbNo ) r  ");

            stringBuffer.append(" ON T.ewbNo = r.ewbNo AND T.dispatchNo = r.dispatchNo AND T.createOrgCode = r.createOrgCode AND T.scanType = r.scanType ");
            stringBuffer.append(" WHERE T.dispatchNo in(");
            stringBuffer.append(dispatchNoSb.toString());
            stringBuffer.append(" ) AND T.createOrgCode =? AND T.scanType = ?");
            stringBuffer.append(" ORDER BY r.scanTime DESC");
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            cursor = db.rawQuery(stringBuffer.toString(), new String[]{orgCode, String.valueOf(scanType), orgCode, String.valueOf(scanType)});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int totalPiece = cursor.getInt(cursor.getColumnIndexOrThrow("piece"));
                int unloadingHandoverPiece = cursor.getInt(cursor.getColumnIndexOrThrow("deliverPiece"));
                int scanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("scanNum"));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                String nextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                String nextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                String productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                int stockPiece = cursor.getInt(cursor.getColumnIndexOrThrow("stockPiece"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                TaskDispatchWaybill TaskDispatchWaybill = new TaskDispatchWaybill();
                TaskDispatchWaybill.setWaybillNo(ewbNo);
                TaskDispatchWaybill.setTotalPiece(totalPiece);
                TaskDispatchWaybill.setUnloadingHandoverPiece(unloadingHandoverPiece);
                TaskDispatchWaybill.setScanPiece(scanPiece);
                TaskDispatchWaybill.setWeight(weight);
                TaskDispatchWaybill.setVolume(volume);
                TaskDispatchWaybill.setNextOrgCode(nextOrgCode);
                TaskDispatchWaybill.setNextOrgName(nextOrgName);
                TaskDispatchWaybill.setPriorOrgCode(priorOrgCode);
                TaskDispatchWaybill.setPriorOrgName(priorOrgName);
                TaskDispatchWaybill.setProductTypeCode(productTypeCode);
                TaskDispatchWaybill.setProductTypeName(productTypeName);
                TaskDispatchWaybill.setTemperatureRangeCode(temperatureRangeCode);
                TaskDispatchWaybill.setTemperatureRangeName(temperatureRangeName);
                TaskDispatchWaybill.setTag(tag);
                TaskDispatchWaybill.setStockPiece(stockPiece);
                TaskDispatchWaybill.setDispatchNo(dispatchNo);
                // Looks up the platform number by the dispatchNo read from the row, which is
                // always one of the listed plans' numbers.
                TaskDispatchWaybill.setPlatformNo(map.get(dispatchNo));
                //未扫描、库存0件且总件数为1件时，扫描件数取总件数
                if (scanPiece == 0 && stockPiece == 0 && totalPiece == 1) {
                    // Only the returned object changes. The scan rows keep scanState 0, so a count
                    // query on the same waybill still reports 0. A waybill with 2 total pieces and
                    // none scanned stays at 0 here.
                    TaskDispatchWaybill.setScanPiece(totalPiece);
                }
                list.add(TaskDispatchWaybill);
            }
            return list;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return list;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Lists the plan-waybill rows of several plans without touching the scan table, so scanPiece
     * and the prior-org fields stay unset. Ordering uses the plan-waybill table's own scanTime
     * column. Each result is tagged with its dispatchNo and the platformNo from the plan list.
     */
    public static List<TaskDispatchWaybill> queryLoadWaybillByDispatchList(List<TaskDispatchPlan> dispatchPlanList, String orgCode, int scanType) {
        Cursor cursor = null;
        List<TaskDispatchWaybill> list = new ArrayList<>();
        try {
            Map<String, String> map=new HashMap<>();
            StringBuffer dispatchNoSb = new StringBuffer();
            int size = dispatchPlanList.size();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");
                map.put(dispatchNo,taskDispatchPlan.getPlatformNo());

            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" SELECT T.dispatchNo,T.ewbNo,T.piece,T.deliverPiece,T.weight,T.volume, T.orgCode,T.orgName, ");
            stringBuffer.append(" T.productTypeCode,T.productTypeName,T.temperatureRangeCode,T.temperatureRangeName,T.tag,T.stockPiece ");
            stringBuffer.append(" from pdaTaskDispatchPlanWaybill T");
            stringBuffer.append(" WHERE T.dispatchNo in(");
            stringBuffer.append(dispatchNoSb.toString());
            stringBuffer.append(" ) AND T.createOrgCode =? AND T.scanType = ?");
            stringBuffer.append(" ORDER BY T.scanTime DESC");
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Only orgCode and scanType are bound, because the IN list is inlined twice into the
            // statement.
            cursor = db.rawQuery(stringBuffer.toString(), new String[]{orgCode, String.valueOf(scanType)});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int totalPiece = cursor.getInt(cursor.getColumnIndexOrThrow("piece"));
                int unloadingHandoverPiece = cursor.getInt(cursor.getColumnIndexOrThrow("deliverPiece"));
                String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String volume = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                String nextOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                String nextOrgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                String productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                String productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                int stockPiece = cursor.getInt(cursor.getColumnIndexOrThrow("stockPiece"));
                String dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                TaskDispatchWaybill TaskDispatchWaybill = new TaskDispatchWaybill();
                TaskDispatchWaybill.setWaybillNo(ewbNo);
                TaskDispatchWaybill.setTotalPiece(totalPiece);
                TaskDispatchWaybill.setUnloadingHandoverPiece(unloadingHandoverPiece);
                TaskDispatchWaybill.setWeight(weight);
                TaskDispatchWaybill.setVolume(volume);
                TaskDispatchWaybill.setNextOrgCode(nextOrgCode);
                TaskDispatchWaybill.setNextOrgName(nextOrgName);
                TaskDispatchWaybill.setProductTypeCode(productTypeCode);
                TaskDispatchWaybill.setProductTypeName(productTypeName);
                TaskDispatchWaybill.setTemperatureRangeCode(temperatureRangeCode);
                TaskDispatchWaybill.setTemperatureRangeName(temperatureRangeName);
                TaskDispatchWaybill.setTag(tag);
                TaskDispatchWaybill.setStockPiece(stockPiece);
                TaskDispatchWaybill.setDispatchNo(dispatchNo);
                TaskDispatchWaybill.setPlatformNo(map.get(dispatchNo));
                list.add(TaskDispatchWaybill);
            }
            return list;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return list;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Summarises the scan table per waybill across the listed plans: the count is SUM(scanState),
     * and priorOrg, materialNo and packageTaskNo come from one row of each group. Grouping is by
     * ewbNo only, so the same waybill under two listed plans yields one combined count. Example:
     * two rows with state 1 under D1 and one under D2 give scanPiece 3.
     */
    public static List<TaskWaybillScan> queryLoadWaybillScanByDispatchList(List<TaskDispatchPlan> dispatchPlanList, String orgCode, int scanType) {
        Cursor cursor = null;
        List<TaskWaybillScan> scanList = new ArrayList<>();
        try {
            StringBuffer dispatchNoSb = new StringBuffer();
            int size = dispatchPlanList.size();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");

            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" SELECT ewbNo,SUM(scanState) scanNum,priorOrgCode,priorOrgName,materialNo,packageTaskNo ");
            stringBuffer.append(" from pdaTaskDispatchScan ");
            stringBuffer.append(" WHERE dispatchNo in( ");
            stringBuffer.append(dispatchNoSb.toString());
            stringBuffer.append(" ) AND createOrgCode = ? AND scanType = ? ");
            stringBuffer.append(" GROUP BY ewbNo ");
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            cursor = db.rawQuery(stringBuffer.toString(), new String[]{orgCode, String.valueOf(scanType)});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int scanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("scanNum"));
                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                String materialNo = cursor.getString(cursor.getColumnIndexOrThrow("materialNo"));
                String packageTaskNo = cursor.getString(cursor.getColumnIndexOrThrow("packageTaskNo"));
                TaskWaybillScan scan = new TaskWaybillScan();
                scan.setWaybillNo(ewbNo);
                scan.setScanPiece(scanPiece);
                scan.setPriorOrgCode(priorOrgCode);
                scan.setPriorOrgName(priorOrgName);
                scan.setMaterialNo(materialNo);
                scan.setPackageTaskNo(packageTaskNo);
                scanList.add(scan);
            }
            return scanList;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return scanList;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the scan state of one sub-waybill in one plan and rewrites trayNum, scanData,
     * packageTaskNo and materialNo from the object. scanTime becomes server time when scanState is
     * non-zero and an empty string when it is 0, which returns the row to the pending form the
     * inserts use. A hewbNo that matches no row changes nothing and still returns true. This
     * method does not take the class lock.
     */
    public static boolean updateUnloadTaskDispatchPlanWaybillSubScanState(TaskDispatchPlan dispatchPlan, TaskDispatchHewb subWaybill, int scanState) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL(" update  pdaTaskDispatchScan set scanState= ?,trayNum=?,scanData =?,scanTime=?,packageTaskNo=?,materialNo=? where dispatchNo =? AND createOrgCode =? and scanType=? and  hewbNo =? ", new Object[]{scanState, subWaybill.getTrayNum(), subWaybill.getScanData(),scanState==0?"":SystemClockUtils.getInstance().getServerTime(), subWaybill.getPackageTaskNo(), subWaybill.getMaterialNo(), dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), dispatchPlan.getScanType(), subWaybill.getSubWaybillNo()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }
    }

    /**
     * 批量更新扫描状态
     *
     * @param dispatchPlan
     * @param subWaybillList
     */
    public static boolean updateUnloadTaskDispatchPlanWaybillSubScanStateList(TaskDispatchPlan dispatchPlan, List<TaskDispatchHewb> subWaybillList, int scanState) {
        // Applies one scan state to many sub-waybills of one plan inside a single transaction, so
        // a failure part way rolls back every earlier update and returns false. Unlike the single
        // update, packageTaskNo and materialNo are left untouched. An empty list commits nothing
        // and returns true, and a null list throws inside the try and returns false.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (TaskDispatchHewb subWaybill : subWaybillList) {
                // Server time is fetched once per sub-waybill, so rows in one batch can carry
                // slightly different stamps. With scanState 0 every row gets an empty scanTime.
                db.execSQL(" update  pdaTaskDispatchScan set scanState= ?,trayNum=?,scanData =?,scanTime=?  where dispatchNo =? AND createOrgCode =? and scanType=? and  hewbNo =? ", new Object[]{scanState, subWaybill.getTrayNum(), subWaybill.getScanData(),scanState==0?"":SystemClockUtils.getInstance().getServerTime(), dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), dispatchPlan.getScanType(), subWaybill.getSubWaybillNo()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 批量更新扫描状态（多个任务计划）
     * @param dispatchPlanList
     * @param subWaybillList
     * @param scanState
     * @return
     */
    public static boolean updateUnloadTaskDispatchPlanWaybillSubScanStateList(List<TaskDispatchPlan> dispatchPlanList, List<TaskDispatchHewb> subWaybillList, int scanState) {
        // Batch state update across several plans. Each hewbNo is updated in every listed plan
        // whose row matches, for the first plan's createOrgCode and scanType. Example: H1 present
        // under D1 and D2 with plans [D1, D2] updates both rows. All statements share one
        // transaction and commit together.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            TaskDispatchPlan dispatchPlan = dispatchPlanList.get(0);
            int size = dispatchPlanList.size();
            StringBuilder sb=new StringBuilder();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan taskDispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = taskDispatchPlan.getDispatchNo();
                sb.append("'");
                sb.append(String.valueOf(dispatchNo).replace("'", "''"));
                sb.append("'");
                if (i+1<size)
                    sb.append(",");

            }
            // The IN list is inlined once when the statement is built. The per-row values, org,
            // scan type and hewbNo stay bound parameters.
            StringBuilder stringBuilder=new StringBuilder(" update  pdaTaskDispatchScan set scanState= ?,trayNum=?,scanData =?,scanTime=?  where dispatchNo in(  ");
            stringBuilder.append(sb.toString());
            stringBuilder.append(" ) AND createOrgCode =? and scanType=? and  hewbNo =? ");
            // The transaction starts only after the statement text is ready, so failures while
            // building the IN list happen before any transaction is open.
            db.beginTransaction();
            for (TaskDispatchHewb subWaybill : subWaybillList) {
                db.execSQL(stringBuilder.toString(), new Object[]{scanState, subWaybill.getTrayNum(), subWaybill.getScanData(),scanState==0?"":SystemClockUtils.getInstance().getServerTime(), dispatchPlan.getOrgCode(), dispatchPlan.getScanType(), subWaybill.getSubWaybillNo()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 删除分拨扫码的运单数据
     *
     * @param dispatchPlan
     * @return
     */
    public static boolean deleteTaskDispatchPlanWaybill(TaskDispatchPlan dispatchPlan) {
        // Removes every scan row of the plan for its scanType and createOrgCode in one statement,
        // pending and scanned alike. Other plans and other scan types are left alone.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("delete from pdaTaskDispatchScan where dispatchNo =? and scanType = ? and createOrgCode = ? ", new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }
    }
    /**
     * 删除分拨计划扫码的运单数据(根据扫描时间)
     */
    public static boolean deleteTaskDispatchPlanScanDataByScanTime(String time) {
        // Purges scan rows of every plan whose scanTime is below the given value, with no plan,
        // type or org filter. When scanTime is compared as text, rows stored with an empty
        // scanTime sort below any non-empty value and are removed too.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("delete from pdaTaskDispatchScan where scanTime <? ", new Object[]{time});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }
    }
    /**
     * 批量删除
     * @param DispatchNoList
     * @param dispatchNo
     * @param scanType
     * @param createOrgCode
     * @return
     */
    public static boolean deleteTaskDispatchPlanWaybillScanList(List<String> DispatchNoList,String dispatchNo, int scanType,String createOrgCode) {
        // Despite its name, each element of DispatchNoList is matched against hewbNo within the
        // single dispatchNo, scanType and createOrgCode given. All deletes share one transaction,
        // so a failure keeps every row. An empty list commits nothing and returns true.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (String hewbNo : DispatchNoList) {
                db.execSQL("delete from pdaTaskDispatchScan where dispatchNo =? and scanType = ? and createOrgCode = ? AND hewbNo = ?  ", new Object[]{dispatchNo, scanType, createOrgCode,hewbNo});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * 删除分拨扫码的运单数据
     *
     * @param taskLoadRepealScanData
     * @return
     */
    public static boolean deleteTaskDispatchPlanWaybillScan(TaskLoadRepealScanData taskLoadRepealScanData,int scanType,String createOrgCode) {
        // Deletes the rows of one plan whose hewbNo or packageTaskNo equals the request's
        // scanData. Undoing a package task number therefore removes every sub-waybill row that
        // carries it, while undoing a hewbNo removes just that row. scanType and createOrgCode
        // come from the arguments, not from the request object.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.execSQL("delete from pdaTaskDispatchScan where dispatchNo =? and scanType = ? and createOrgCode = ? AND (hewbNo = ? OR packageTaskNo=? )", new Object[]{taskLoadRepealScanData.getDispatchNo(), scanType, createOrgCode,taskLoadRepealScanData.getScanData(),taskLoadRepealScanData.getScanData()});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }
    }

    /**
     * 删除分拨扫码的运单数据
     *
     * @param dispatchPlan
     * @return
     */
    public static synchronized boolean deleteTaskDispatchPlanSubWaybillScan(TaskDispatchPlan dispatchPlan, String hewbNo) {
        // Deletes one sub-waybill row of a plan under the class lock, so it cannot interleave with
        // the synchronized inserts and lookups. Zero matching rows still returns true.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.execSQL("delete from pdaTaskDispatchScan where dispatchNo =? and scanType = ? and createOrgCode = ? AND hewbNo = ?  ", new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode(),hewbNo});
            return true;
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        }
    }

    /**
     * 查询子单号扫描数量
     *
     * @param dispatchPlan
     * @return
     */
    public static int queryWaybillScan(TaskDispatchPlan dispatchPlan, String ewbNo) {
        // Counts scanned sub-waybills of one waybill in one plan as SUM(scanState). The aggregate
        // always returns exactly one row. With no matching rows the sum is null and reaches the
        // caller as 0, and a failed query also returns 0. Example: rows with states 1, 0, 1 give
        // 2.
        Cursor cursor = null;
        int count = 0;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" SELECT sum(scanState) count");
            stringBuilder.append(" FROM pdaTaskDispatchScan ");
            stringBuilder.append(" WHERE dispatchNo = ? AND createOrgCode = ? AND scanType = ? AND ewbNo = ?");
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(stringBuilder.toString(), new String[]{dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType()), ewbNo});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
    /**
     * Multi-plan form of the scanned count. The sum runs over all listed plans together, using the
     * first plan's createOrgCode and scanType. An empty plan list throws at get(0) and returns 0.
     */
    public static int queryWaybillScanByTaskDispatchPlan(List<TaskDispatchPlan> dispatchPlanList,String ewbNo) {
        Cursor cursor = null;
        int count = 0;
        try {
            int size = dispatchPlanList.size();
            StringBuilder dispatchNoSb=new StringBuilder();
            for (int i = 0; i < size; i++) {
                TaskDispatchPlan dispatchPlan = dispatchPlanList.get(i);
                String dispatchNo = dispatchPlan.getDispatchNo();
                dispatchNoSb.append("'");
                dispatchNoSb.append(String.valueOf(dispatchNo).replace("'", "''"));
                dispatchNoSb.append("'");
                if (i+1<size)
                    dispatchNoSb.append(",");
            }
            TaskDispatchPlan dispatchPlan = dispatchPlanList.get(0);
            // Only org, scan type and waybill are bound. The quoted dispatchNo literals are
            // concatenated at the end of the statement.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(" SELECT sum(scanState) count FROM pdaTaskDispatchScan  WHERE createOrgCode = ? AND scanType = ? AND ewbNo = ? AND dispatchNo in( " +dispatchNoSb.toString() + " )", new String[]{dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType()), ewbNo});
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
    /**
     * Scanned count for one waybill, driven from the plan-waybill table. If the waybill has no row
     * in pdaTaskDispatchPlanWaybill for this plan, the sum is null and 0 is returned even when
     * scan rows exist. Without a GROUP BY the aggregate yields a single row, and on failure the
     * error is logged and 0 is returned.
     */
    public static int queryTaskUnloadScanCountByWaybillNo(TaskDispatchPlan dispatchPlan, String ewbNo) {
        Cursor cursor = null;
        int count = 0;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(" SELECT T1.dispatchNo,T1.ewbNo,SUM(scanState) scanNum,max(T2.scanTime) scanTime,T2.priorOrgCode,T2.priorOrgName,T1.createOrgCode,T1.scanType");
            stringBuffer.append(" from pdaTaskDispatchPlanWaybill T1");
            stringBuffer.append(" LEFT JOIN pdaTaskDispatchScan T2 ON T1.dispatchNo = T2.dispatchNo AND T1.ewbNo = T2.ewbNo AND T1.scanType = T2.scanType AND T1.createOrgCode = T2.createOrgCode");
            stringBuffer.append(" WHERE T1.dispatchNo = ? AND T1.createOrgCode =? AND T1.scanType = ? AND T1.ewbNo =? ");
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            cursor = db.rawQuery(stringBuffer.toString(), new String[]{dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType()),ewbNo});
            while (cursor.moveToNext()) {
                int scanPiece = cursor.getInt(cursor.getColumnIndexOrThrow("scanNum"));
                count = scanPiece;
            }
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
        } finally {
            if (cursor != null&&!cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
    /**
     * 批量更新子单号的 scanStatus 字段
     * @param hewbList
     * @param createOrgCode
     * @param scanType
     * @return
     */
    public static boolean updateUnloadTaskDispatchPlanWaybillSubSendTypeList(List<TaskDispatchHewb> hewbList,String createOrgCode, int scanType) {
        // Writes the scanStatus of each given sub-waybill in one transaction. Each row is located
        // by the sub-waybill's own dispatchNo, so one list can span several plans, while
        // createOrgCode and scanType are shared arguments. A failure rolls back all of them and
        // returns false, and an empty list returns true.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (TaskDispatchHewb subWaybill : hewbList) {
                db.execSQL(" update  pdaTaskDispatchScan set scanStatus= ? where dispatchNo =?  AND createOrgCode =? and scanType=? and  hewbNo =? ", new Object[]{subWaybill.getScanStatus(),subWaybill.getDispatchNo(),createOrgCode,scanType, subWaybill.getSubWaybillNo()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillScanDB", Thread.currentThread().getStackTrace()[2].getMethodName(), e.toString()));
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
