/*
 * Keeps the waybill rows of a dispatch plan in the local SQLite table pdaDispatchWaybillPlan and
 * reads them back, with each row scoped by dispatch number, car line, creating org code and scan
 * type. Insert methods build rows from a WaybillModel plus either a DispatchInfoModel or unload
 * dispatch data, and stamp them with a time from SystemClockUtils. Update methods add or subtract
 * one stock piece per waybill, and deleteByDispatch clears one scope. The two queries join
 * pdaScanDispatch to attach a scan count and latest scan time. Every method gets the database from
 * the PdaApplication singleton, logs exceptions instead of rethrowing them, and reports failure as
 * false or as a list holding only the rows read so far.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 运单数据库操作
 */
public class PdaDispatchPlanWayBillDB {

    /**
     * 插入运单数据
     *
     * @param list 运单列表
     * @return 结果
     */
    public static boolean insertBatch(List<WaybillModel> list, DispatchInfoModel dispatchInfoModel) {

        // The database is fetched outside the try so that finally can end the transaction; an
        // exception thrown while fetching it reaches the caller instead of becoming false.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            // One timestamp is computed before the loop, so every row in the batch gets the same
            // scanTime down to the second.
            String dateTime = DateUtils.getDateForTimeStamp(SystemClockUtils.getInstance().getServerLongTime(), "yyyy-MM-dd HH:mm:ss");
            for (WaybillModel waybillModel : list) {
                // There are 21 columns and 21 placeholders, and the array must keep the same
                // order. deliverPiece is filled from getSendScanPiece, orgCode/orgName come from
                // the next org, and createUserCode is the literal "syncServer". Unlike the
                // single-row inserts, no prior org columns are written.
                db.execSQL("insert into pdaDispatchWaybillPlan(dispatchNo,carLine,ewbNo,piece,stockPiece,deliverPiece,weight,volume,orgCode,orgName,scanType," +
                                "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,createOrgCode,createUserCode,scanTime,endOrgCode,endOrgName,tag) " +
                                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]
                                {dispatchInfoModel.getDispatchNo(),
                                        dispatchInfoModel.getLineName(),
                                        waybillModel.getWaybillNo(),
                                        waybillModel.getPiece(),
                                        waybillModel.getStockPiece(),
                                        waybillModel.getSendScanPiece(),
                                        waybillModel.getWeight(),
                                        waybillModel.getVolume(),
                                        waybillModel.getNextOrgCode(),
                                        waybillModel.getNextOrgName(),
                                        dispatchInfoModel.getScanType(),
                                        waybillModel.getProductTypeCode(),
                                        waybillModel.getProductTypeName(),
                                        waybillModel.getTemperatureRangeName(),
                                        waybillModel.getTemperatureRangeCode(),
                                        dispatchInfoModel.getCurrentOrgCode(),
                                        "syncServer",
                                        dateTime,
                                        waybillModel.getEndOrgCode(),
                                        waybillModel.getEndOrgName(),
                                        waybillModel.getTag()
                                });
            }
            // Without this mark, endTransaction rolls back every insert. As a result, one failing
            // row discards the whole batch and the method returns false.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            // The exception is logged at info level with the class name and a method name taken
            // from the current stack trace, and then swallowed.
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            // This runs on success and failure alike: it commits if the transaction was marked
            // successful and rolls back otherwise.
            db.endTransaction();
        }
    }

    /**
     * Inserts a single row without an explicit transaction, so it commits on its own. Compared
     * with insertBatch, it also writes priorOrgCode/priorOrgName and leaves createUserCode unset.
     */
    public static boolean insertWaybill(WaybillModel waybillModel, DispatchInfoModel dispatchInfoModel) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String dateTime = DateUtils.getDateForTimeStamp(SystemClockUtils.getInstance().getServerLongTime(), "yyyy-MM-dd HH:mm:ss");
            // There are 22 columns matched by 22 placeholders; the two prior org values sit
            // between orgName and scanType, and the array order must follow the column list.
            db.execSQL("insert into pdaDispatchWaybillPlan(dispatchNo,carLine,ewbNo,piece,stockPiece,deliverPiece,weight,volume,orgCode,orgName,priorOrgCode,priorOrgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,createOrgCode,scanTime,endOrgCode,endOrgName,tag) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]
                            {dispatchInfoModel.getDispatchNo(),
                                    dispatchInfoModel.getLineName(),
                                    waybillModel.getWaybillNo(),
                                    waybillModel.getPiece(),
                                    waybillModel.getStockPiece(),
                                    waybillModel.getSendScanPiece(),
                                    waybillModel.getWeight(),
                                    waybillModel.getVolume(),
                                    waybillModel.getNextOrgCode(),
                                    waybillModel.getNextOrgName(),
                                    waybillModel.getPriorOrgCode(),
                                    waybillModel.getPriorOrgName(),
                                    dispatchInfoModel.getScanType(),
                                    waybillModel.getProductTypeCode(),
                                    waybillModel.getProductTypeName(),
                                    waybillModel.getTemperatureRangeName(),
                                    waybillModel.getTemperatureRangeCode(),
                                    dispatchInfoModel.getCurrentOrgCode(),
                                    dateTime,
                                    waybillModel.getEndOrgCode(),
                                    waybillModel.getEndOrgName(),
                                    waybillModel.getTag()
                            });
            // true only means execSQL did not throw.
            return true;
        } catch (Exception e) {
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 插入卸车扫描运单实体
     *
     * @param waybillModel    运单实体
     * @param subWaybillModel 卸车调度实体
     * @param scanType        卸车扫描类型
     * @param currentOrgCode  当前网点编码
     * @return 新增结果
     */
    public static boolean insertUnloadWaybill(WaybillModel waybillModel, SubWaybillDispatch subWaybillModel, int scanType, String currentOrgCode) {
        // Dispatch number and car line come from the SubWaybillDispatch, while scanType and
        // createOrgCode come from the parameters. The queries below find these rows only if the
        // DispatchInfoModel passed to them carries the same line name, scan type and current org
        // code.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String dateTime = DateUtils.getDateForTimeStamp(SystemClockUtils.getInstance().getServerLongTime(), "yyyy-MM-dd HH:mm:ss");
            // Uses the same 22-column layout as insertWaybill, so unload rows carry deliverPiece
            // and prior org fields for queryDispatchUnloadWaybill to read back.
            db.execSQL("insert into pdaDispatchWaybillPlan(dispatchNo,carLine,ewbNo,piece,stockPiece,deliverPiece,weight,volume,orgCode,orgName,priorOrgCode,priorOrgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,createOrgCode,scanTime,endOrgCode,endOrgName,tag) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]
                            {subWaybillModel.getDispatchNo(),
                                    subWaybillModel.getCarLine(),
                                    waybillModel.getWaybillNo(),
                                    waybillModel.getPiece(),
                                    waybillModel.getStockPiece(),
                                    waybillModel.getSendScanPiece(),
                                    waybillModel.getWeight(),
                                    waybillModel.getVolume(),
                                    waybillModel.getNextOrgCode(),
                                    waybillModel.getNextOrgName(),
                                    waybillModel.getPriorOrgCode(),
                                    waybillModel.getPriorOrgName(),
                                    scanType,
                                    waybillModel.getProductTypeCode(),
                                    waybillModel.getProductTypeName(),
                                    waybillModel.getTemperatureRangeName(),
                                    waybillModel.getTemperatureRangeCode(),
                                    currentOrgCode,
                                    dateTime,
                                    waybillModel.getEndOrgCode(),
                                    waybillModel.getEndOrgName(),
                                    waybillModel.getTag()
                            });
            return true;
        } catch (Exception e) {
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 根据运单更新库存
     *
     * @param value          运单号
     * @param increaseStock  是否增加库存
     * @param dispatchPlanWaybillModel 调度信息实体
     * @return 更新结果
     */
    public static boolean updateWaybill(String value, DispatchInfoModel dispatchPlanWaybillModel, boolean increaseStock) {
        // Both statements match on the same five keys and differ only in the sign of the one-piece
        // change; for example, stockPiece 3 becomes 4 or 2. The SQL puts no floor at zero, so a
        // decrement on 0 stores -1.
        String sql = increaseStock ? "update pdaDispatchWaybillPlan set stockPiece = stockPiece + 1 where dispatchNo = ? and carLine= ? and createOrgCode=? and scanType=? and ewbNo =?" :
                "update pdaDispatchWaybillPlan set stockPiece = stockPiece - 1 where dispatchNo = ? and carLine= ? and createOrgCode=? and scanType=? and ewbNo =?";
        try {
            // If no row matches the five keys, the update changes nothing and the method still
            // returns true.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,
                    new Object[]{
                            dispatchPlanWaybillModel.getDispatchNo(),
                            dispatchPlanWaybillModel.getLineName(),
                            dispatchPlanWaybillModel.getCurrentOrgCode(),
                            dispatchPlanWaybillModel.getScanType(),
                            value});
            return true;
        } catch (Exception e) {
            // Unlike the insert methods, this logs the exception through
            // ExceptionMessageUtils.errorTrackSpace instead of its plain toString.
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ExceptionMessageUtils.errorTrackSpace(e));
            return false;
        }
    }

    /**
     * 批量更新运单库存扫描情况
     *
     * @param ewbNumberList  扫描单号
     * @param dispatchInfoModel 调度信息
     * @param increaseStock  增加库存
     * @return 更新成功
     */
    public static boolean updateBatchWaybillStock(List<String> ewbNumberList, DispatchInfoModel dispatchInfoModel, boolean increaseStock,Context context) {
        // These are the same two statements as updateWaybill, applied once per list entry inside
        // one transaction.
        String sql = increaseStock ? "update pdaDispatchWaybillPlan set stockPiece = stockPiece + 1 where dispatchNo = ? and carLine= ? and createOrgCode=? and scanType=? and ewbNo =?" :
                "update pdaDispatchWaybillPlan set stockPiece = stockPiece - 1 where dispatchNo = ? and carLine= ? and createOrgCode=? and scanType=? and ewbNo =?";
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            // Entries are not deduplicated: if the same waybill number appears twice, the matching
            // row is changed twice, for example stockPiece 5 goes to 7 on increase. An empty list
            // commits nothing and returns true.
            for (String ewbNumber : ewbNumberList) {
                // A number that RegexTool.isSonBill accepts is replaced by
                // VerifyBarCodeUtils.getWaybillNo's result before it is bound, so the update
                // targets the row stored under that number in ewbNo.
                if(RegexTool.isSonBill(ewbNumber,context)){
                    ewbNumber = VerifyBarCodeUtils.getWaybillNo(ewbNumber);
                }
                db.execSQL(sql, new Object[]{dispatchInfoModel.getDispatchNo(),
                        dispatchInfoModel.getLineName(), dispatchInfoModel.getCurrentOrgCode(), dispatchInfoModel.getScanType(), ewbNumber
                });
            }
            // This is reached only if every update succeeded; any exception skips it, the finally
            // block rolls back all of the updates, and the method returns false.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ExceptionMessageUtils.errorTrackSpace(e));
            return false;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 删除线路下所有运单数据
     *
     * @param dispatchPlanWaybillModel 调度信息实体
     * @return 删除结果
     */
    public static boolean deleteByDispatch(DispatchInfoModel dispatchPlanWaybillModel) {
        try {
            // Removes every plan row in the four-key scope; car line is matched against
            // getLineName. Rows in other tables are left untouched, and a scope with no rows still
            // returns true.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaDispatchWaybillPlan where dispatchNo = ? and carLine= ? and createOrgCode=? and scanType=?",
                    new Object[]{dispatchPlanWaybillModel.getDispatchNo(), dispatchPlanWaybillModel.getLineName(), dispatchPlanWaybillModel.getCurrentOrgCode(),
                            dispatchPlanWaybillModel.getScanType()});
            return true;
        } catch (Exception e) {
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 查询线路下所有运单数据库数据
     *
     * @param dispatchPlanWaybillModel 调度信息实体
     * @return 运单实体列表
     */
    public static List<WaybillModel> queryDispatchWaybill(DispatchInfoModel dispatchPlanWaybillModel) {
        Cursor cursor = null;
        StringBuffer stringBuilder = new StringBuffer();
        // The outer select reads plan rows in the same four-key scope and attaches per-waybill
        // scan data from the derived table aliased source.
        stringBuilder.append(" select  T.dispatchNo,T.carLine,T.ewbNo,T.piece,T.stockPiece,T.weight,T.volume,T.orgCode,T.orgName,");
        stringBuilder.append(" T.productTypeCode,T.productTypeName,T.temperatureRangeName,T.temperatureRangeCode, ");
        stringBuilder.append(" source.scanNum scanNum,source.scanTime,T.endOrgCode,T.endOrgName,T.tag ");
        stringBuilder.append(" from pdaDispatchWaybillPlan T ");
        stringBuilder.append(" left join  ");
        // For each ewbNo in the scope, scanNum sums scanStatus over the pdaScanDispatch rows with
        // matching dispatch, waybill, scan type and org, and scanTime takes their latest time.
        // Because the join is a left join, a waybill with no scan rows still appears, with NULL
        // for both.
        stringBuilder.append(" (select T1.ewbNo,sum(T2.scanStatus) scanNum,max(T2.scanTime) scanTime ");
        stringBuilder.append(" from pdaDispatchWaybillPlan T1 ");
        stringBuilder.append(" left join pdaScanDispatch T2 on  T1.dispatchNo = T2.dispatchNo and T1.ewbNo = T2.ewbNo and T1.scanType = T2.scanType and T1.createOrgCode = T2.createOrgCode ");
        // Placeholder order is dispatchNo, carLine, scanType, createOrgCode for the inner query
        // and then the same four for the outer one, which is why the argument array repeats them
        // twice.
        stringBuilder.append(" where T1.dispatchNo = ? and T1.carLine = ? and T1.scanType =? and T1.createOrgCode =? ");
        stringBuilder.append(" group by T1.ewbNo ");
        stringBuilder.append(" ) source ");
        stringBuilder.append(" on T.ewbNo = source.ewbNo");
        stringBuilder.append(" where T.dispatchNo = ? and T.carLine = ? and T.scanType =? and T.createOrgCode =? ");
        // In SQLite NULL sorts below every value, so with desc ordering the waybills without scans
        // come last. Among scanned ones, the highest scanNum comes first, and equal counts are
        // ordered by most recent scan time.
        stringBuilder.append(" order by scanNum desc ,source.scanTime desc");

        List<WaybillModel> list = new ArrayList<>();
        String sql = stringBuilder.toString();
        stringBuilder.setLength(0);
        try {
            // rawQuery takes only String arguments, so scanType is bound through String.valueOf.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,
                    new String[]{dispatchPlanWaybillModel.getDispatchNo(), dispatchPlanWaybillModel.getLineName(), String.valueOf(dispatchPlanWaybillModel.getScanType()),
                            dispatchPlanWaybillModel.getCurrentOrgCode(), dispatchPlanWaybillModel.getDispatchNo(), dispatchPlanWaybillModel.getLineName(),
                            String.valueOf(dispatchPlanWaybillModel.getScanType()), dispatchPlanWaybillModel.getCurrentOrgCode()
                    });
            // Only some selected columns are mapped: dispatchNo, carLine, weight order aside, and
            // scanTime are read by the query but not copied here. getColumnIndexOrThrow throws if
            // a column name is missing from the result, which ends the loop through the catch.
            while ((cursor.moveToNext())) {
                WaybillModel waybillModel = new WaybillModel();
                waybillModel.setWaybillNo(cursor.getString(cursor.getColumnIndexOrThrow("ewbNo")));
                // scanNum is NULL for waybills with no scan rows, so the count set here for them
                // depends on how the cursor reads NULL as an int.
                waybillModel.setScanCount(cursor.getInt(cursor.getColumnIndexOrThrow("scanNum")));
                waybillModel.setPiece(cursor.getInt(cursor.getColumnIndexOrThrow("piece")));
                // This query reads stockPiece, the value changed by updateWaybill and
                // updateBatchWaybillStock, and does not read deliverPiece.
                waybillModel.setStockPiece(cursor.getInt(cursor.getColumnIndexOrThrow("stockPiece")));
                waybillModel.setVolume(cursor.getDouble(cursor.getColumnIndexOrThrow("volume")));
                waybillModel.setWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("weight")));
                waybillModel.setNextOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("orgCode")));
                waybillModel.setNextOrgName(cursor.getString(cursor.getColumnIndexOrThrow("orgName")));
                waybillModel.setProductTypeCode(cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode")));
                waybillModel.setProductTypeName(cursor.getString(cursor.getColumnIndexOrThrow("productTypeName")));
                waybillModel.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode")));
                waybillModel.setTemperatureRangeName(cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName")));
                waybillModel.setEndOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("endOrgCode")));
                waybillModel.setEndOrgName(cursor.getString(cursor.getColumnIndexOrThrow("endOrgName")));
                waybillModel.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                list.add(waybillModel);
            }
        } catch (Exception e) {
            // On an exception, rows added before it stay in the list and are returned; the caller
            // cannot tell a partial result from a complete one.
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            // The cursor is closed on every path once rawQuery has returned one; it stays null
            // only if rawQuery itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is never null, and it is empty when the scope has no rows or the query failed
        // before the first row.
        return list;
    }

    /**
     * 查询线路下已扫描的卸车运单数据
     *
     * @param dispatchPlanWaybillModel 查询体
     * @return 运单实体结果
     */
    public static List<WaybillModel> queryDispatchUnloadWaybill(DispatchInfoModel dispatchPlanWaybillModel) {
        Cursor cursor = null;
        StringBuffer stringBuilder = new StringBuffer();
        // Compared with queryDispatchWaybill, this selects deliverPiece and the prior org columns
        // instead of stockPiece and the end org, which matches the columns written by
        // insertUnloadWaybill.
        stringBuilder.append(" select T.dispatchNo,T.carLine,T.ewbNo,T.piece,T.deliverPiece,T.weight,T.volume,T.orgCode,T.orgName,T.priorOrgCode,T.priorOrgName,");
        stringBuilder.append(" T.productTypeCode,T.productTypeName,T.temperatureRangeName,T.temperatureRangeCode,source.scanNum scanNum,source.scanTime,T.tag ");
        stringBuilder.append(" from pdaDispatchWaybillPlan T ");
        stringBuilder.append(" left join  ");
        stringBuilder.append(" (select T1.ewbNo,sum(T2.scanStatus) scanNum,max(T2.scanTime) scanTime ");
        stringBuilder.append(" from pdaDispatchWaybillPlan T1 ");
        stringBuilder.append(" left join pdaScanDispatch T2 on  T1.dispatchNo = T2.dispatchNo and T1.ewbNo = T2.ewbNo and T1.scanType = T2.scanType and  T1.createOrgCode = T2.createOrgCode ");
        // Filtering on T2.scanStatus = 1 keeps only waybills with at least one such scan row in
        // source, so scanNum is the count of those rows; for example, two status-1 rows give 2.
        // The outer left join still returns every plan row in the scope, with NULL scanNum for the
        // others, and they sort last.
        stringBuilder.append(" where T2.scanStatus =1 and T1.dispatchNo = ? and T1.carLine = ? and T1.scanType =? and T1.createOrgCode=? ");
        stringBuilder.append(" group by T1.ewbNo ");
        stringBuilder.append(" ) source ");
        stringBuilder.append(" on T.ewbNo = source.ewbNo");
        // The outer scope is the same four keys as the inner one, bound from the second half of
        // the argument array.
        stringBuilder.append(" where T.dispatchNo = ? and T.carLine = ? and T.scanType =? and T.createOrgCode=? ");
        stringBuilder.append(" order by scanNum desc ,source.scanTime desc");

        List<WaybillModel> list = new ArrayList<>();
        String sql = stringBuilder.toString();
        stringBuilder.setLength(0);
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,
                    new String[]{dispatchPlanWaybillModel.getDispatchNo(), dispatchPlanWaybillModel.getLineName(), String.valueOf(dispatchPlanWaybillModel.getScanType()),
                            dispatchPlanWaybillModel.getCurrentOrgCode(), dispatchPlanWaybillModel.getDispatchNo(), dispatchPlanWaybillModel.getLineName(),
                            String.valueOf(dispatchPlanWaybillModel.getScanType()), dispatchPlanWaybillModel.getCurrentOrgCode()
                    });
            // Each row becomes a fresh WaybillModel; rows with the same ewbNo produce separate
            // entries.
            while ((cursor.moveToNext())) {
                WaybillModel waybillModel = new WaybillModel();
                waybillModel.setWaybillNo(cursor.getString(cursor.getColumnIndexOrThrow("ewbNo")));
                waybillModel.setScanCount(cursor.getInt(cursor.getColumnIndexOrThrow("scanNum")));
                waybillModel.setPiece(cursor.getInt(cursor.getColumnIndexOrThrow("piece")));
                // deliverPiece goes back into the send-scan piece field, mirroring the inserts,
                // which store getSendScanPiece in deliverPiece.
                waybillModel.setSendScanPiece(cursor.getInt(cursor.getColumnIndexOrThrow("deliverPiece")));
                waybillModel.setVolume(cursor.getDouble(cursor.getColumnIndexOrThrow("volume")));
                waybillModel.setWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("weight")));
                waybillModel.setNextOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("orgCode")));
                waybillModel.setNextOrgName(cursor.getString(cursor.getColumnIndexOrThrow("orgName")));
                // The prior org fields are filled only by this query; queryDispatchWaybill does
                // not select them.
                waybillModel.setPriorOrgCode(cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode")));
                waybillModel.setPriorOrgName(cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName")));
                waybillModel.setProductTypeCode(cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode")));
                waybillModel.setProductTypeName(cursor.getString(cursor.getColumnIndexOrThrow("productTypeName")));
                waybillModel.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode")));
                waybillModel.setTemperatureRangeName(cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName")));
                waybillModel.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                list.add(waybillModel);
            }
        } catch (Exception e) {
            // As in queryDispatchWaybill, a failure is logged and the rows read so far are
            // returned.
            Log.i(PdaDispatchPlanWayBillDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list is never null, and it comes back empty when nothing matched or the query failed
        // early.
        return list;
    }
}
