/*
 * Keeps the device's local record of dispatch scans in the pdaScanDispatch table of the
 * application's shared SQLite database, using static methods that each fetch that database from
 * PdaApplication. Insert methods create rows keyed by dispatch number, line and scan type, and the
 * waybill or sub-waybill number goes in scanNum. Update methods later change scanStatus, packNum
 * and sometimes scanData for rows matched on those same keys. Query methods answer whether a
 * number, task or bag already has rows in a given status. The multi-row writes run inside one
 * transaction, and every method catches its own exceptions and logs them, returning false, null or
 * a partial list.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.DispatchInfoModel;
import com.valretro.pdaunity.model.center.RepealSubWaybillModel;
import com.valretro.pdaunity.model.center.ScanWaybillSubModel;
import com.valretro.pdaunity.model.center.SubWaybillModel;
import com.valretro.pdaunity.model.center.WaybillModel;
import com.valretro.pdaunity.model.req.DispatchScanReq;
import com.valretro.pdaunity.model.scan.SubWaybillDispatch;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：发车扫描本地数据库
 */
public class PdaDispatchScanDB {


    /**
     * 删除发车 扫描数据 根据dispatchInfoModel
     */
    public static boolean deleteByDispatch(DispatchInfoModel dispatchInfoModel) {
        // Removes every row for this dispatch number, line name and scan type, whatever its
        // scanStatus or state. A true result only means no exception was thrown: execSQL reports
        // no row count, so a key with no matching rows still returns true. A null model throws
        // inside the try and so returns false.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("delete from pdaScanDispatch where dispatchNo =? and carLine = ? and scanType=?", new Object[]{dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(), dispatchInfoModel.getScanType()});
            return true;

        } catch (Exception e) {
            // The log label takes one frame from the current thread's stack trace as the method
            // name; the same pattern repeats in each catch block of this class.
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 删除扫描时间小于指定时间的数据
     */
    public static boolean deleteScanDataByTime(String scanTime) {
        // scanTime is compared as text, so it only orders correctly when the argument uses the
        // same zero-padded "yyyy-MM-dd HH:mm:ss" layout the insert methods write. In that layout
        // the fields run from year down to second, so string order matches time order.
        try {
            SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
            sqLiteDatabase.execSQL("delete from pdaScanDispatch where  scanTime <?", new Object[]{scanTime});
            return true;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }

    }


    /**
     * 删除发车 扫描数据 根据dispatchInfoModel 和  scanNum 运单或子单号
     */
    public static boolean deleteByDispatch2ScanNum(DispatchInfoModel dispatchInfoModel, String scanNum) {
        // Same keys as deleteByDispatch plus one scanNum, so at most the rows of a single waybill
        // or sub-waybill number are removed. As with the other writes, true means the statement
        // ran, not that any row matched.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("delete from pdaScanDispatch where dispatchNo =? and carLine = ? and scanType=? and  scanNum =? ", new Object[]{dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(), dispatchInfoModel.getScanType(), scanNum});
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 更新发车 扫描数据 根据dispatchInfoModel 和  scanNum 运单或子单号
     */
    public static boolean updateByDispatch2ScanNum(DispatchInfoModel dispatchInfoModel, String scanNum, int scanStatus, String errorMsg) {
        // Besides the status, the model's bag number is written into packNum and errorMsg into
        // scanData. Passing a null errorMsg therefore clears scanData on the matched rows rather
        // than leaving it unchanged.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("update  pdaScanDispatch set scanStatus= ?,packNum=?,scanData=? where dispatchNo =? and carLine = ? and scanType=? and  scanNum =?", new Object[]{scanStatus, dispatchInfoModel.getBagNo(), errorMsg, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(), dispatchInfoModel.getScanType(), scanNum});
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 更新发车 扫描数据 根据subWaybillDispatch 子单号
     */
    public static boolean updateByDispatch2ScanNum(SubWaybillDispatch subWaybillDispatch, String packetNo, int scanType, int scanStatus, String errorMsg) {
        // Keys come from the SubWaybillDispatch (its sub-waybill number is the scanNum), while
        // scanType and the packet number are supplied by the caller rather than read from the
        // model.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("update  pdaScanDispatch set scanStatus= ?,packNum=?,scanData=? where dispatchNo =? and carLine = ? and scanType=? and  scanNum =?", new Object[]{scanStatus, packetNo, errorMsg, subWaybillDispatch.getDispatchNo(), subWaybillDispatch.getCarLine(), scanType, subWaybillDispatch.getSubEwbNo()});
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }


    /**
     * 更新卸车扫描数据 根据subWaybillDispatch 子单号
     */
    public static boolean updateByDispatch2UnloadScanNum(SubWaybillDispatch subWaybillDispatch, String packetNo, int scanType, int scanStatus, String errorMsg) {
        // Runs the same statement with the same argument order as the SubWaybillDispatch overload
        // of updateByDispatch2ScanNum; only the name differs.
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("update  pdaScanDispatch set scanStatus= ?,packNum=?,scanData=? where dispatchNo =? and carLine = ? and scanType=? and  scanNum =?", new Object[]{scanStatus, packetNo, errorMsg, subWaybillDispatch.getDispatchNo(), subWaybillDispatch.getCarLine(), scanType, subWaybillDispatch.getSubEwbNo()});
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 删除发车 扫描数据 根据dispatchInfoModel scanNum list
     */
    public static boolean deleteByDispatch2ScanNums(DispatchInfoModel dispatchInfoModel, List<String> scanNums) {
        // The database is fetched outside the try so the finally block can always end the
        // transaction it began. An exception from getting the database itself is not caught here.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // All deletes share one transaction: if any statement throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every delete already run in the loop. An
            // empty list commits nothing and still returns true.
            db.beginTransaction();
            for (String scanData : scanNums) {
                db.execSQL("delete from pdaScanDispatch where dispatchNo =? and carLine = ? and scanType=? and  scanNum =? ", new Object[]{dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(), dispatchInfoModel.getScanType(),
                        scanData});
            }
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            // Must run on every path; without it the database would stay inside an open
            // transaction, and on the failure path this call is what discards the earlier
            // statements.
            db.endTransaction();
        }
    }

    /**
     * 更新发车 扫描数据 根据dispatchInfoModel scanNum list
     */
    public static boolean updateByDispatch2ScanNums(DispatchInfoModel dispatchInfoModel, List<String> scanNums, int scanStatus) {
        // Each listed number gets the given status and the model's bag number in packNum; unlike
        // the single-number update, scanData is left as it was. One failure rolls back the whole
        // batch.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (String s : scanNums) {
                db.execSQL("update  pdaScanDispatch set scanStatus= ?,packNum=? where dispatchNo =? and carLine = ? and scanType=? and  scanNum =?", new Object[]{scanStatus, dispatchInfoModel.getBagNo(), dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(), dispatchInfoModel.getScanType(),
                        s});
            }
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新发车 扫描数据 根据repealSubWaybillModels 中的发车号 线路 包号 子单号
     */
    public static boolean updateByDispatch2ScanNums(List<RepealSubWaybillModel> repealSubWaybillModels, int scanStatus, int scanType) {
        // Here each item carries its own bag, dispatch number, line and sub-waybill number, so one
        // call can touch rows from several dispatch tasks, while scanStatus and scanType are the
        // same for all of them.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (RepealSubWaybillModel r : repealSubWaybillModels) {
                db.execSQL("update  pdaScanDispatch set scanStatus= ?,packNum=? where dispatchNo =? and carLine = ? and scanType=? and  scanNum =?", new Object[]{scanStatus, r.getBagNo(), r.getDispatchNo(), r.getCarLine(), scanType,
                        r.getSubWaybillNo()});
            }
            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 添加全部子单到扫描列表
     */
    public static boolean insertBatchDispatchScan(List<WaybillModel> waybillModels, DispatchInfoModel dispatchInfoModel) {
        // Inserts one row per sub-waybill of every waybill, all in one transaction. A waybill with
        // 3 sub-waybills and another with none adds 3 rows; the one with none is skipped by the
        // check below. Any failed insert rolls back all rows added in this call.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            for (WaybillModel waybillModel : waybillModels) {
                List<SubWaybillModel> subWaybillList = waybillModel.getSubWaybillList();
                if (subWaybillList != null && subWaybillList.size() != 0) {
                    // The time is taken once per waybill from the server-aligned clock, so all
                    // sub-waybills of one waybill get the same scanTime.
                    String scanTime = DateUtils.getDateForTimeStamp(SystemClockUtils.getInstance().getServerLongTime(),
                            "yyyy-MM-dd HH:mm:ss");
                    for (SubWaybillModel subWaybillModel : subWaybillList) {
                        // Side effect: the caller's SubWaybillModel objects are changed to carry
                        // the dispatch's scan type.
                        subWaybillModel.setScanType(dispatchInfoModel.getScanType());
                        // 18 columns match 18 placeholders in order; scanData is not set here.
                        // createUserCode is always the literal "syncServer", orgCode/orgName take
                        // the waybill's next-org values, and createOrgCode takes the dispatch's
                        // current org.
                        db.execSQL("insert into pdaScanDispatch(ewbNo,scanNum,scanStatus,dispatchNo,carLine,orgCode,orgName,priorOrgCode,priorOrgName,scanType," +
                                        "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,createOrgCode,createUserCode,scanTime,packNum) " +
                                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{waybillModel.getWaybillNo(), subWaybillModel.getSubWaybillNo(), subWaybillModel.getScanStatus(), dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(),
                                        waybillModel.getNextOrgCode(), waybillModel.getNextOrgName(), waybillModel.getPriorOrgCode(), waybillModel.getPriorOrgName(), dispatchInfoModel.getScanType(),
                                        waybillModel.getProductTypeCode(), waybillModel.getProductTypeName(), waybillModel.getTemperatureRangeName(), waybillModel.getTemperatureRangeCode(),
                                        dispatchInfoModel.getCurrentOrgCode(), "syncServer",scanTime,subWaybillModel.getBagNo()});
                    }

                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 添加指定子运单号单号到扫描列表
     */
    public static boolean insertDispatchScan(WaybillModel waybillModel, SubWaybillModel subWaybillModel, DispatchInfoModel dispatchInfoModel) {
        // Same row layout as the batch insert but for one sub-waybill, still wrapped in a
        // transaction so a failed insert leaves nothing behind.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction();
            String scanTime = DateUtils.getDateForTimeStamp(SystemClockUtils.getInstance().getServerLongTime(),
                    "yyyy-MM-dd HH:mm:ss");
            // Mutates the passed sub-waybill's scan type, as in the batch insert.
            subWaybillModel.setScanType(dispatchInfoModel.getScanType());
            db.execSQL("insert into pdaScanDispatch(ewbNo,scanNum,scanStatus,dispatchNo,carLine,orgCode,orgName,priorOrgCode,priorOrgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,createOrgCode,createUserCode,scanTime,packNum) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{waybillModel.getWaybillNo(), subWaybillModel.getSubWaybillNo(), subWaybillModel.getScanStatus(), dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName(),
                            waybillModel.getNextOrgCode(), waybillModel.getNextOrgName(), waybillModel.getPriorOrgCode(), waybillModel.getPriorOrgName(), dispatchInfoModel.getScanType(),
                            waybillModel.getProductTypeCode(), waybillModel.getProductTypeName(), waybillModel.getTemperatureRangeName(), waybillModel.getTemperatureRangeCode(),
                            dispatchInfoModel.getCurrentOrgCode(), "syncServer",scanTime,subWaybillModel.getBagNo()});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 添加单条扫描记录 dispatchScanReq可以自己构建
     */
    public static boolean insertDispatchScan(DispatchScanReq dispatchScanReq, int scanStatus, int scanType) {
        // Unlike the other inserts, every value comes from the request object, including operator
        // number and scan time, and a 19th column scanData is filled. ewbNo takes the request's
        // main number while scanNum takes its own number. No transaction is used, since it is a
        // single statement.
        try {
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("insert into pdaScanDispatch(ewbNo,scanNum,scanStatus,dispatchNo,carLine,orgCode,orgName,priorOrgCode,priorOrgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,createOrgCode,createUserCode,scanTime,packNum,scanData) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{dispatchScanReq.getMainEwbNo(), dispatchScanReq.getEwbNo(), scanStatus, dispatchScanReq.getDispatchNo(),
                            dispatchScanReq.getCarLine(), dispatchScanReq.getNextOrgCode(), dispatchScanReq.getNextOrgName(),
                            dispatchScanReq.getPriorOrgCode(), dispatchScanReq.getPriorOrgName(), scanType,
                            dispatchScanReq.getProductTypeCode(), dispatchScanReq.getProductTypeName(), dispatchScanReq.getTemperatureRangeName(), dispatchScanReq.getTemperatureRangeCode(),
                            dispatchScanReq.getCurrentOrgCode(), dispatchScanReq.getScanOperatorNo(), dispatchScanReq.getScanTime(),
                            dispatchScanReq.getBagNo(), dispatchScanReq.getScanData()});
            return true;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 查询单号扫描 是否存在
     * scanNum  运单或者子单号
     */
    public static boolean queryDispatchScan(String scanNum, DispatchInfoModel dispatchInfoModel) {
        Cursor cursor = null;
        try {
            // Counts only rows with state 0; the default form accepts any scanStatus, so rows in
            // any status count as present.
            String paramsSql = "select count(scanNum) from pdaScanDispatch where state = 0 and scanType= ? and scanNum=? and dispatchNo=? and carLine=?  ";
            // For scan type 19 the check is narrowed to rows whose scanStatus is 1, so pending
            // rows with status 0 do not count as already scanned.
            if(dispatchInfoModel.getScanType() == 19){
                paramsSql="select count(scanNum) from pdaScanDispatch where state = 0 and scanStatus = 1 and scanType= ? and scanNum=? and dispatchNo=? and carLine=? ";
            }
            // 查询是否已经添加运单
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(paramsSql, new String[]{String.valueOf(dispatchInfoModel.getScanType()), scanNum, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            // Starts at -1 so that a cursor with no rows still reads as "not found". A count query
            // normally returns one row, making count the number of matches; only a value above 0
            // returns true.
            int count = -1;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询该发车任务是否存在扫描记录
     */
    public static boolean queryDispatchScanByPacketNo(DispatchInfoModel dispatchInfoModel) {
        // Same pattern as queryDispatchScan without the scanNum filter: true when the task
        // (dispatch, line, type) has any row with state 0, and for scan type 19 only rows with
        // scanStatus 1.
        Cursor cursor = null;
        try {
            String paramsSql2="select count(scanNum) from pdaScanDispatch where state = 0 and scanType= ?  and dispatchNo=? and carLine=? ";
            if(dispatchInfoModel.getScanType() == 19){
                paramsSql2="select count(scanNum) from pdaScanDispatch where state = 0 and scanStatus = 1 and scanType= ? and dispatchNo=? and carLine=? ";

            }
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(paramsSql2, new String[]{String.valueOf(dispatchInfoModel.getScanType()), dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            int count = -1;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询扫描成功的子单信息
     */
    public static ScanWaybillSubModel queryDispatchScanWaybill(String scanNum, DispatchInfoModel dispatchInfoModel) {
        // Returns null when nothing matches or on error. Only rows with scanStatus 1 are read, and
        // unlike the existence checks there is no state filter.
        Cursor cursor = null;
        ScanWaybillSubModel scanWaybillSubModel = null;
        try {
            String ewbNo;
            String dispatchNo;
            String carLine;
            int scanStatus;
            String orgCode;
            String orgName;
            String productTypeCode;
            String productTypeName;
            String temperatureRangeName;
            String temperatureRangeCode;
            String priorOrgCode;
            String priorOrgName;
            String packNum;
            // The select lists more columns than are copied (scanNum, createUserCode,
            // createOrgCode, scanTime are fetched but not used); columns are looked up by name, so
            // their order in the select does not matter.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo,dispatchNo,carLine,scanNum,scanStatus,orgCode,orgName,priorOrgCode,priorOrgName,productTypeCode, " +
                            "productTypeName,temperatureRangeName,temperatureRangeCode,createUserCode,createOrgCode,scanTime,packNum from pdaScanDispatch where scanStatus = 1 and scanType= ? and scanNum=? and dispatchNo=? and carLine=? ",
                    new String[]{String.valueOf(dispatchInfoModel.getScanType()), scanNum, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            // A fresh model is built for every row, so when several rows match the last one read
            // wins.
            while (cursor.moveToNext()) {
                ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                orgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                packNum = cursor.getString(cursor.getColumnIndexOrThrow("packNum"));
                scanWaybillSubModel = new ScanWaybillSubModel();
                scanWaybillSubModel.setWaybillNo(ewbNo);
                // The sub-waybill number is taken from the argument, not from the row, since the
                // query already requires scanNum to equal it.
                scanWaybillSubModel.setSubWaybillNo(scanNum);
                scanWaybillSubModel.setDispatchNo(dispatchNo);
                scanWaybillSubModel.setCarLine(carLine);
                scanWaybillSubModel.setScanStatus(scanStatus);
                scanWaybillSubModel.setProductTypeCode(productTypeCode);
                scanWaybillSubModel.setProductTypeName(productTypeName);
                scanWaybillSubModel.setTemperatureRangeCode(temperatureRangeCode);
                scanWaybillSubModel.setTemperatureRangeName(temperatureRangeName);
                // orgCode/orgName are stored from the waybill's next org on insert, so they are
                // mapped back to the next-org fields here.
                scanWaybillSubModel.setNextOrgCode(orgCode);
                scanWaybillSubModel.setNextOrgName(orgName);
                scanWaybillSubModel.setPriorOrgCode(priorOrgCode);
                scanWaybillSubModel.setPriorOrgName(priorOrgName);
                scanWaybillSubModel.setPacketNo(packNum);
            }

            return scanWaybillSubModel;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            // On failure this returns whatever was built before the exception, usually null, so
            // callers cannot tell an error from "not found".
            return scanWaybillSubModel;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 查询子单扫描信息 不限扫描状态
     */
    public static ScanWaybillSubModel queryDispatchScanWaybillInfo(String scanNum, DispatchInfoModel dispatchInfoModel) {
        // Same mapping as queryDispatchScanWaybill, but with neither a scanStatus nor a state
        // filter, so pending and failed rows are returned too; the last matching row wins.
        Cursor cursor = null;
        ScanWaybillSubModel scanWaybillSubModel = null;
        try {
            String ewbNo;
            String dispatchNo;
            String carLine;
            int scanStatus;
            String orgCode;
            String orgName;
            String productTypeCode;
            String productTypeName;
            String temperatureRangeName;
            String temperatureRangeCode;
            String priorOrgCode;
            String priorOrgName;
            String packNum;
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo,dispatchNo,carLine,scanNum,scanStatus,orgCode,orgName,priorOrgCode,priorOrgName,productTypeCode, " +
                            "productTypeName,temperatureRangeName,temperatureRangeCode,createUserCode,createOrgCode,scanTime,packNum  from pdaScanDispatch where scanType= ? and scanNum=? and dispatchNo=? and carLine=? ",
                    new String[]{String.valueOf(dispatchInfoModel.getScanType()), scanNum, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            while (cursor.moveToNext()) {
                ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                orgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                packNum = cursor.getString(cursor.getColumnIndexOrThrow("packNum"));
                scanWaybillSubModel = new ScanWaybillSubModel();
                scanWaybillSubModel.setWaybillNo(ewbNo);
                scanWaybillSubModel.setSubWaybillNo(scanNum);
                scanWaybillSubModel.setDispatchNo(dispatchNo);
                scanWaybillSubModel.setCarLine(carLine);
                scanWaybillSubModel.setScanStatus(scanStatus);
                scanWaybillSubModel.setProductTypeCode(productTypeCode);
                scanWaybillSubModel.setProductTypeName(productTypeName);
                scanWaybillSubModel.setTemperatureRangeCode(temperatureRangeCode);
                scanWaybillSubModel.setTemperatureRangeName(temperatureRangeName);
                scanWaybillSubModel.setNextOrgCode(orgCode);
                scanWaybillSubModel.setNextOrgName(orgName);
                scanWaybillSubModel.setPriorOrgCode(priorOrgCode);
                scanWaybillSubModel.setPriorOrgName(priorOrgName);
                scanWaybillSubModel.setPacketNo(packNum);
            }

            return scanWaybillSubModel;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return scanWaybillSubModel;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 查询 多条发车记录查询单个是否存在
     */
    public static ScanWaybillSubModel queryDispatchScanWaybillByDispatchList(String scanNum, List<DispatchInfoModel> dispatchList) {
        // Looks up one number across several dispatch tasks at once. The scan type is fixed at 19
        // rather than taken from the models, and only dispatch numbers are matched, so line names
        // in the list play no part.
        Cursor cursor = null;
        ScanWaybillSubModel scanWaybillSubModel = null;
        try {
            String ewbNo;
            String dispatchNo;
            String carLine;
            int scanStatus;
            String orgCode;
            String orgName;
            String productTypeCode;
            String productTypeName;
            String temperatureRangeName;
            String temperatureRangeCode;
            String priorOrgCode;
            String priorOrgName;
            String packNum;
            StringBuffer dispatchNos = new StringBuffer();
            // The IN clause is built with one placeholder per task so dispatch numbers are bound
            // as parameters rather than pasted into the SQL.
            dispatchNos.append("select ewbNo,dispatchNo,carLine,scanNum,scanStatus,orgCode,orgName,priorOrgCode,priorOrgName,productTypeCode, " +
                    "productTypeName,temperatureRangeName,temperatureRangeCode,createUserCode,createOrgCode,scanTime,packNum from pdaScanDispatch where scanStatus = 1 and scanType= ? and scanNum=? and dispatchNo in(");
            int size = dispatchList.size();
            // Two fixed parameters come first, then the dispatch numbers. For 3 tasks the array
            // has 5 slots: "19", scanNum, then the three dispatch numbers, and the SQL ends
            // "in(?,?,?)".
            String[] paramsSql = new String[size + 2];
            paramsSql[0] = String.valueOf(19);
            paramsSql[1] = scanNum;
            for (int i = 0; i < size; i++) {
                dispatchNos.append("?");
                // A comma goes after every placeholder except the last, so the placeholder count
                // always equals size.
                if (i < size - 1) {
                    dispatchNos.append(",");
                }
                paramsSql[i + 2] = dispatchList.get(i).getDispatchNo();
            }
            dispatchNos.append(")");

            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(dispatchNos.toString(), paramsSql);
            // With matches in more than one listed task, only the last row read is returned.
            while (cursor.moveToNext()) {
                ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                dispatchNo = cursor.getString(cursor.getColumnIndexOrThrow("dispatchNo"));
                carLine = cursor.getString(cursor.getColumnIndexOrThrow("carLine"));
                scanStatus = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                orgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                packNum = cursor.getString(cursor.getColumnIndexOrThrow("packNum"));
                scanWaybillSubModel = new ScanWaybillSubModel();
                scanWaybillSubModel.setWaybillNo(ewbNo);
                scanWaybillSubModel.setSubWaybillNo(scanNum);
                scanWaybillSubModel.setDispatchNo(dispatchNo);
                scanWaybillSubModel.setCarLine(carLine);
                scanWaybillSubModel.setScanStatus(scanStatus);
                scanWaybillSubModel.setProductTypeCode(productTypeCode);
                scanWaybillSubModel.setProductTypeName(productTypeName);
                scanWaybillSubModel.setTemperatureRangeCode(temperatureRangeCode);
                scanWaybillSubModel.setTemperatureRangeName(temperatureRangeName);
                scanWaybillSubModel.setNextOrgCode(orgCode);
                scanWaybillSubModel.setNextOrgName(orgName);
                scanWaybillSubModel.setPriorOrgCode(priorOrgCode);
                scanWaybillSubModel.setPriorOrgName(priorOrgName);
                scanWaybillSubModel.setPacketNo(packNum);
            }

            return scanWaybillSubModel;
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return scanWaybillSubModel;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询单号扫描记录是否存在 scanStatus = 0
     * scanNum  运单或者子单号
     */
    public static boolean queryDispatchScanExist(String scanNum, DispatchInfoModel dispatchInfoModel) {
        // Unlike queryDispatchScan, this counts only rows still pending (scanStatus 0) with state
        // 0, whatever the scan type, so it tells whether the number was loaded but not yet
        // confirmed.
        Cursor cursor = null;
        try {
            // 查询是否已经添加运单
            cursor = PdaApplication.getInstance().getSQLiteDatabase().
                    rawQuery("select count(scanNum) from pdaScanDispatch where state = 0 and scanStatus = 0 and scanType= ? and scanNum=? and dispatchNo=? and carLine=? ",
                            new String[]{String.valueOf(dispatchInfoModel.getScanType()), scanNum, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            int count = -1;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 查询子单扫描记录是否存在 scanStatus = 0
     */
    public static boolean queryUnloadDispatchScanExist(SubWaybillDispatch subWaybillDispatch, int scanType) {
        // Same pending-row check keyed from a SubWaybillDispatch, with the scan type passed
        // separately instead of read from a dispatch model.
        Cursor cursor = null;
        try {
            // 查询是否已经添加运单
            cursor = PdaApplication.getInstance().getSQLiteDatabase().
                    rawQuery("select count(scanNum) from pdaScanDispatch where state = 0 and scanStatus = 0 and scanType= ? and scanNum=? and dispatchNo=? and carLine=? ",
                            new String[]{String.valueOf(scanType), subWaybillDispatch.getSubEwbNo(), subWaybillDispatch.getDispatchNo(), subWaybillDispatch.getCarLine()});
            int count = -1;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询包号是否已经存在
     */
    public static boolean quereyDispatchPacketBagExist(DispatchInfoModel dispatchInfoModel,String packNum) {
        // True when at least one successful (scanStatus 1), state-0 row of this task already
        // carries the given bag number in packNum.
        Cursor cursor = null;
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select count(scanNum) from pdaScanDispatch where state = 0 and scanStatus = 1 and scanType= ? and packNum=? and dispatchNo=? and carLine=? ",
                    new String[]{String.valueOf(dispatchInfoModel.getScanType()), packNum, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            int count = -1;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询某包号下已成功的运单号 并去重
     */
    public static List<String> queryWaybillNoPackNum(DispatchInfoModel dispatchInfoModel, String packNum) {
        // Always returns a list, never null; it is empty when nothing matches and may be partial
        // if reading fails midway.
        List<String> listWaybillNo = new ArrayList<>();
        Cursor cursor = null;
        try {
            // GROUP BY ewbNo collapses the several sub-waybill rows of one waybill into one entry,
            // so each waybill number appears once.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo from pdaScanDispatch where state = 0 and scanStatus = 1 and scanType= ? and packNum=? and dispatchNo=? and carLine=? GROUP BY ewbNo",
                    new String[]{String.valueOf(dispatchInfoModel.getScanType()), packNum, dispatchInfoModel.getDispatchNo(), dispatchInfoModel.getLineName()});
            while (cursor.moveToNext()) {
                listWaybillNo.add(cursor.getString(0));
            }

        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listWaybillNo;
    }

    /**
     * 查询未扫描的子单 按运单号或子单号匹配
     */
    public static List<String> queryMissScanWaybillBy(String scanNumOrWaybill, List<DispatchInfoModel> dispatchList, int scanType) {
        // Matches the input against both ewbNo and scanNum, so a waybill number returns every
        // pending sub-number under it while a sub-waybill number returns at most its own rows.
        // There is no state filter, and only dispatch numbers from the list are matched.
        List<String> successSubEwbNo = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer paramsSql = new StringBuffer();
            paramsSql.append("select scanNum from pdaScanDispatch where scanStatus = 0 and scanType= ? and ( ewbNo=? OR scanNum=? ) and dispatchNo in(");
            int size = dispatchList.size();
            // Three fixed parameters (scan type and the input twice, for the two sides of the OR)
            // precede the dispatch numbers; 2 tasks give an array of 5 and "in(?,?)".
            String[] paramsStr = new String[size + 3];
            paramsStr[0] = String.valueOf(scanType);
            paramsStr[1] = scanNumOrWaybill;
            paramsStr[2] = scanNumOrWaybill;
            for (int i = 0; i < size; i++) {
                paramsSql.append("?");
                if (i < size - 1) {
                    paramsSql.append(",");
                }
                paramsStr[i + 3] = dispatchList.get(i).getDispatchNo();
            }
            paramsSql.append(")");
            // Parameter order must follow placeholder order in the built SQL, so the fixed slots 0
            // to 2 have to stay ahead of the dispatch numbers.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(paramsSql.toString(), paramsStr);
            while (cursor.moveToNext()) {
                successSubEwbNo.add(cursor.getString(cursor.getColumnIndexOrThrow("scanNum")));
            }
        } catch (Exception e) {
            Log.i("PdaDispatchScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On error the list holds whatever numbers were read before the failure.
        return successSubEwbNo;
    }

}
