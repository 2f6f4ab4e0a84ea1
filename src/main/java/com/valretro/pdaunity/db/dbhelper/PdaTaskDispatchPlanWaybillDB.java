/*
 * Writes waybill rows of a dispatch plan through three save variants and reads them back through
 * queryWaybill into TaskDispatchWaybill objects. The three variants map different source types
 * into the single INSERT_SQL column list. Stock counts change through updateStock, which three
 * wrappers call with the key taken from a plan or from a repeal record. All methods use the one
 * SQLiteDatabase held by PdaApplication. Saves and the single-waybill lookup share the class lock,
 * while updates and deletes run unlocked.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.req.TaskLoadRepealScanData;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskDispatchWaybill;
import com.valretro.pdaunity.model.task.TaskTrayWaybill;
import com.valretro.pdaunity.model.tray.TrayWaybillInfo;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the pdaTaskDispatchPlanWaybill table: one row per waybill of a task dispatch
 * plan, identified by dispatchNo, createOrgCode, scanType and ewbNo (the same key the joins in
 * PdaTaskDispatchPlanWaybillScanDB use). piece is the total piece count, deliverPiece the
 * unloading handover count, orgCode/orgName the next org and stockPiece the pieces still in stock.
 * scanTime is the server time of the insert, which the clean-up compares against. Errors are
 * logged and returned as false, null or an empty list, never thrown.
 */
public class PdaTaskDispatchPlanWaybillDB {

    /**
     * Twenty-three columns and twenty-three placeholders. Every save below passes its array in
     * exactly this column order, so adding a column means changing all three arrays together.
     */
    private static final String INSERT_SQL = "insert into pdaTaskDispatchPlanWaybill(dispatchNo,carLine,ewbNo,piece,stockPiece,deliverPiece,weight,volume,orgCode,orgName,priorOrgCode,priorOrgName,endOrgCode,endOrgName,scanType," +
            "productTypeCode,productTypeName,temperatureRangeName,temperatureRangeCode,tag,createOrgCode,createUserCode,scanTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Reads back every column except carLine, scanType, createOrgCode, createUserCode and
     * scanTime. Its three parameters are the plan key, and queryWaybill appends either an ewbNo
     * condition or an order by.
     */
    private static final String QUERY_SQL = "select dispatchNo,ewbNo,piece,stockPiece,deliverPiece,weight,volume,orgCode,orgName,priorOrgCode,priorOrgName,endOrgCode,endOrgName," +
            "productTypeCode,productTypeName,temperatureRangeName,temperatureRangeCode,tag from pdaTaskDispatchPlanWaybill where dispatchNo = ? and createOrgCode = ? and scanType = ?";

    /**
     * 保存运单
     *
     * @param dispatchPlan 任务计划
     * @param waybill      运单
     */
    public static synchronized boolean saveTaskDispatchPlanWaybill(TaskDispatchPlan dispatchPlan, TaskDispatchWaybill waybill) {
        try {
            // Synchronized on the class like the other saves and queryDispatchWaybill, so none of
            // these interleave with each other.
            insertWaybill(PdaApplication.getInstance().getSQLiteDatabase(), dispatchPlan, waybill);
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * 保存托盘运单。The open-bill count is stored as piece, the delivered count as deliverPiece and
     * the sub-waybill's prior org as the prior org.
     */
    public static synchronized boolean saveTaskDispatchPlanWaybill(TaskDispatchPlan dispatchPlan, TaskTrayWaybill waybill) {
        try {
            // Any exception from a getter or from SQLite, including a null plan or waybill, is
            // caught and becomes false.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(INSERT_SQL, new Object[]{
                    dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), waybill.getWaybillNo(), waybill.getOpenWaybillNumber(), waybill.getStockPiece(), waybill.getDeliverNumber(),
                    waybill.getWeight(), waybill.getVolume(), waybill.getNextOrgCode(), waybill.getNextOrgName(), waybill.getHewbPriorOrgCode(), waybill.getHewbPriorOrgName(),
                    waybill.getEndOrgCode(), waybill.getEndOrgName(), dispatchPlan.getScanType(), waybill.getProductTypeCode(), waybill.getProductTypeName(),
                    waybill.getTemperatureRangeName(), waybill.getTemperatureRangeCode(), waybill.getTag(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),
                    SystemClockUtils.getInstance().getServerTime()});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * 保存托盘中的运单（托盘下载）。The tray row carries no prior org, so none is stored.
     */
    public static synchronized boolean saveTaskDispatchPlanTrayWaybill(TaskDispatchPlan dispatchPlan, TrayWaybillInfo waybill) {
        try {
            // The two nulls fill priorOrgCode and priorOrgName, keeping the 23 values aligned with
            // INSERT_SQL.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(INSERT_SQL, new Object[]{
                    dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), waybill.getEwbNo(), waybill.getOpenWaybillNumber(), waybill.getStockPiece(), waybill.getUnloadingHandoverPiece(),
                    waybill.getWeight(), waybill.getVolume(), waybill.getNextOrgCode(), waybill.getNextOrgName(), null, null,
                    waybill.getEndOrgCode(), waybill.getEndOrgName(), dispatchPlan.getScanType(), waybill.getProductTypeCode(), waybill.getProductTypeName(),
                    waybill.getTemperatureRangeName(), waybill.getTemperatureRangeCode(), waybill.getTag(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),
                    SystemClockUtils.getInstance().getServerTime()});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * Saves the whole list in one transaction; one failing insert rolls back the list and returns
     * false. Null entries are skipped.
     */
    public static synchronized boolean saveTaskDispatchPlanWaybillList(TaskDispatchPlan dispatchPlan, List<TaskDispatchWaybill> waybillList) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // An empty list inserts nothing and still commits and returns true. A null list throws
            // at the loop, is logged, and returns false after the finally block rolls back.
            db.beginTransaction();
            for (TaskDispatchWaybill waybill : waybillList) {
                if (waybill == null)
                    continue;
                insertWaybill(db, dispatchPlan, waybill);
            }
            // Reached only when every insert has run. Without this call, endTransaction rolls back
            // every row of this call.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            // Runs on both paths: it commits when the transaction was marked successful and rolls
            // back otherwise.
            db.endTransaction();
        }
    }

    /**
     * Throws instead of logging, so the list save can drop the whole transaction at the first
     * failing row. Server time is read once per row, so rows of one list can carry different
     * scanTime values.
     */
    private static void insertWaybill(SQLiteDatabase db, TaskDispatchPlan dispatchPlan, TaskDispatchWaybill waybill) {
        db.execSQL(INSERT_SQL, new Object[]{
                dispatchPlan.getDispatchNo(), dispatchPlan.getLineName(), waybill.getWaybillNo(), waybill.getTotalPiece(), waybill.getStockPiece(), waybill.getUnloadingHandoverPiece(),
                waybill.getWeight(), waybill.getVolume(), waybill.getNextOrgCode(), waybill.getNextOrgName(), waybill.getPriorOrgCode(), waybill.getPriorOrgName(),
                waybill.getEndOrgCode(), waybill.getEndOrgName(), dispatchPlan.getScanType(), waybill.getProductTypeCode(), waybill.getProductTypeName(),
                waybill.getTemperatureRangeName(), waybill.getTemperatureRangeCode(), waybill.getTag(), dispatchPlan.getOrgCode(), dispatchPlan.getUserCode(),
                SystemClockUtils.getInstance().getServerTime()});
    }

    /**
     * 更新运单库存：increaseStock 为 true 时库存加一（撤销），否则减一（扫描）
     */
    public static boolean updateTaskDispatchPlanWaybill(boolean increaseStock, TaskDispatchWaybill waybill, TaskDispatchPlan dispatchPlan) {
        return updateStock(increaseStock, dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), dispatchPlan.getScanType(), waybill.getWaybillNo());
    }

    /**
     * 按运单号更新库存，同 updateTaskDispatchPlanWaybill
     */
    public static boolean updateTaskDispatchPlanWaybillNo(boolean increaseStock, String ewbNo, TaskDispatchPlan dispatchPlan) {
        return updateStock(increaseStock, dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), dispatchPlan.getScanType(), ewbNo);
    }

    /**
     * 撤销扫描后更新库存，调度单号和运单号取自撤销记录
     */
    public static boolean updateTaskDispatchPlanWaybillStock(boolean increaseStock, TaskLoadRepealScanData repealScanData, int scanType, String createOrgCode) {
        // createOrgCode and scanType come from the arguments rather than a plan, so they must
        // equal the values stored at save time for any row to match.
        return updateStock(increaseStock, repealScanData.getDispatchNo(), createOrgCode, scanType, repealScanData.getWaybillNo());
    }

    /**
     * Moves stockPiece of one waybill row by exactly one. No matching row is not an error and
     * still returns true.
     */
    private static boolean updateStock(boolean increaseStock, String dispatchNo, String createOrgCode, int scanType, String ewbNo) {
        // The where clause is the full four-column key, so only one waybill of one plan moves. The
        // SQL applies no bound: stockPiece 0 becomes -1 after one scan, and 3 becomes 4 after one
        // repeal.
        String sql = increaseStock ? "update pdaTaskDispatchPlanWaybill set stockPiece = stockPiece + 1 where dispatchNo = ? and createOrgCode = ? and scanType = ? and ewbNo = ?" :
                "update pdaTaskDispatchPlanWaybill set stockPiece = stockPiece - 1 where dispatchNo = ? and createOrgCode = ? and scanType = ? and ewbNo = ?";
        try {
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql, new Object[]{dispatchNo, createOrgCode, scanType, ewbNo});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * 查找任务计划中的运单，不存在或查询失败时为 null
     */
    public static TaskDispatchWaybill queryDispatchWaybill(TaskDispatchPlan dispatchPlan, String ewbNo) {
        // Holding the class lock makes this lookup wait until a synchronized save, including a
        // whole list save, has finished.
        synchronized (PdaTaskDispatchPlanWaybillDB.class) {
            List<TaskDispatchWaybill> list = queryWaybill(dispatchPlan, ewbNo);
            // A failed query also yields an empty list, so failure and absence both return null
            // here.
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * The waybill from the first plan of the list that holds it; null when none does.
     */
    public static TaskDispatchWaybill queryDispatchWaybillByDispatchList(List<TaskDispatchPlan> dispatchPlanList, String ewbNo) {
        // Plans are tried in list order and the loop stops at the first hit, so list order decides
        // which plan's row is returned. Null plans are skipped; a null list throws.
        for (TaskDispatchPlan dispatchPlan : dispatchPlanList) {
            if (dispatchPlan == null)
                continue;
            TaskDispatchWaybill waybill = queryDispatchWaybill(dispatchPlan, ewbNo);
            if (waybill != null) {
                return waybill;
            }
        }
        return null;
    }

    /**
     * Every waybill row of every plan in the list, plan by plan. A waybill held by several plans
     * comes once per plan.
     */
    public static List<TaskDispatchWaybill> queryTaskWaybillByDisaptchList(List<TaskDispatchPlan> dispatchPlanList) {
        List<TaskDispatchWaybill> list = new ArrayList<>();
        for (TaskDispatchPlan dispatchPlan : dispatchPlanList) {
            if (dispatchPlan == null)
                continue;
            // Each plan's rows arrive newest scanTime first. The combined list is not re-sorted
            // across plans.
            list.addAll(queryWaybill(dispatchPlan, null));
        }
        return list;
    }

    /**
     * Rows of one plan, only those of ewbNo when it is not null.
     */
    private static List<TaskDispatchWaybill> queryWaybill(TaskDispatchPlan dispatchPlan, String ewbNo) {
        List<TaskDispatchWaybill> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // A null ewbNo selects every row of the plan, newest scanTime first. A value narrows
            // the result to that waybill, with no ordering.
            if (ewbNo == null) {
                // rawQuery takes only strings, so scanType is converted with String.valueOf.
                cursor = db.rawQuery(QUERY_SQL + " order by scanTime desc", new String[]{dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType())});
            } else {
                cursor = db.rawQuery(QUERY_SQL + " and ewbNo = ?", new String[]{dispatchPlan.getDispatchNo(), dispatchPlan.getOrgCode(), String.valueOf(dispatchPlan.getScanType()), ewbNo});
            }
            // If a read fails, for example getColumnIndexOrThrow on a missing column, the
            // exception is logged and the rows read so far are still returned.
            while (cursor.moveToNext()) {
                TaskDispatchWaybill waybill = new TaskDispatchWaybill();
                // Columns map back to the setters insertWaybill read from: piece to totalPiece,
                // deliverPiece to unloadingHandoverPiece, orgCode and orgName to the next org.
                // Weight and volume are read as strings.
                waybill.setDispatchNo(cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo")));
                waybill.setWaybillNo(cursor.getString(cursor.getColumnIndexOrThrow("ewbNo")));
                waybill.setTotalPiece(cursor.getInt(cursor.getColumnIndexOrThrow("piece")));
                waybill.setStockPiece(cursor.getInt(cursor.getColumnIndexOrThrow("stockPiece")));
                waybill.setUnloadingHandoverPiece(cursor.getInt(cursor.getColumnIndexOrThrow("deliverPiece")));
                waybill.setWeight(cursor.getString(cursor.getColumnIndexOrThrow("weight")));
                waybill.setVolume(cursor.getString(cursor.getColumnIndexOrThrow("volume")));
                waybill.setNextOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("orgCode")));
                waybill.setNextOrgName(cursor.getString(cursor.getColumnIndexOrThrow("orgName")));
                waybill.setPriorOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode")));
                waybill.setPriorOrgName(cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName")));
                waybill.setEndOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode")));
                waybill.setEndOrgName(cursor.getString(cursor.getColumnIndexOrThrow("endOrgName")));
                waybill.setProductTypeCode(cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode")));
                waybill.setProductTypeName(cursor.getString(cursor.getColumnIndexOrThrow("productTypeName")));
                waybill.setTemperatureRangeName(cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName")));
                waybill.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode")));
                waybill.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                list.add(waybill);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on both the success and the error
                // path.
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除任务计划的运单数据
     */
    public static boolean deleteTaskDispatchPlanWaybill(TaskDispatchPlan dispatchPlan) {
        try {
            // Parameters follow this where clause, in the order dispatchNo, scanType,
            // createOrgCode, which differs from the other statements. After this delete, stock
            // updates for the plan match no row and still return true.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaTaskDispatchPlanWaybill where dispatchNo = ? and scanType = ? and createOrgCode = ?",
                    new Object[]{dispatchPlan.getDispatchNo(), dispatchPlan.getScanType(), dispatchPlan.getOrgCode()});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    /**
     * 删除保存时间早于 time 的运单数据；time 与保存的服务器时间同格式，如 getMoutianMD(-3)
     */
    public static boolean deleteTaskDispatchWaybillByScanTime(String time) {
        try {
            // The comparison is strict, so rows whose scanTime equals time are kept.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaTaskDispatchPlanWaybill where scanTime < ?", new Object[]{time});
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        }
    }

    private static void logError(Exception e) {
        // On Android the first stack frames are the VM's stack walker and Thread.getStackTrace,
        // followed by logError. Index 3 is therefore the direct caller, such as queryWaybill
        // rather than the public method above it.
        Log.e(String.format("%s.%s:%s", "PdaTaskDispatchPlanWaybillDB", Thread.currentThread().getStackTrace()[3].getMethodName(), ExceptionMessageUtils.errorTrackSpace(e)));
    }
}
