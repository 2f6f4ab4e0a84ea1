/*
 * Stores, updates, reads and purges rows of the SQLite table pdaScanData through static methods
 * that each fetch the shared database from PdaApplication. A row is pending while both state and
 * uploadStatus are 0. Three of the query methods return only pending rows. invalidByScanBill sets
 * state to 1 and updateUploadStateByScanBill sets uploadStatus to 1, after which all five update
 * methods leave the row alone, because each filters on both flags being 0. Settled rows (state 1
 * or uploadStatus 1) are removed by deleteHistoryByScanTime once older than a cutoff, while
 * deleteHistoryByScanTypeBillNum deletes by number and type whatever the flags.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.utils.tools.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 数据访问类 扫描列表数据库存取操作
 */
public class PdaScanDataDB {


    /**
     * 扫描数据存入数据库表中
     *
     * @param pdaScanData
     */
    public static boolean insertScanData(PdaScanData pdaScanData) {
        try {
            // The column list and the bind array are matched only by position, so adding or
            // reordering a column means editing both in step; for example, the tenth placeholder
            // receives getScanTime(). state and uploadStatus are not written here, so a new row's
            // flags come from the table's column defaults, and the pending queries see it only if
            // those defaults are 0. The createUserCode column is fed from getCreateUser().
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("insert into pdaScanData(ewbNo,scanNum,orgCode,orgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,scanTime,receiveUserNo,receiveName,subEwbNoNumber,packNum,scanWeight,uploadPicFlag,createOrgCode,createUserCode,scanData) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{pdaScanData.getEwbNo(), pdaScanData.getScanNum(), pdaScanData.getOrgCode(), pdaScanData.getOrgName(), pdaScanData.getScanType(),
                                 pdaScanData.getProductTypeCode(),pdaScanData.getProductTypeName(),pdaScanData.getTemperatureRangeName(),pdaScanData.getTemperatureRangeCode(),pdaScanData.getScanTime(),
                            pdaScanData.getReceiveUserNo(),pdaScanData.getReceiveName(),pdaScanData.getSubEwbNoNumber(),pdaScanData.getPackNum(),pdaScanData.getScanWeight(),
                            pdaScanData.getUploadPicFlag(),pdaScanData.getCreateOrgCode(),pdaScanData.getCreateUser(),pdaScanData.getScanData()});
            // true only means execSQL returned without throwing; any SQL failure, such as a
            // constraint violation or a missing column, is logged and yields false.
            return true;
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        }
        return false;
    }

    /**
     *
     * 根据当前库区扫描类型查询未上传的数据
     *
     * @param scanType
     * @return
     */
    public static List<PdaScanData> queryNoUpload(String scanType) {
        List<PdaScanData> arScanData = new ArrayList<PdaScanData>();
        Cursor cursor = null;
        try {
            // Only pending rows match, with uploadStatus 0 and state 0. scanType arrives as a
            // String and is bound as text. There is no order by clause, so rows come back in no
            // guaranteed order.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo,scanNum,orgCode,orgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,scanTime,receiveUserNo,receiveName,subEwbNoNumber,packNum,scanWeight,uploadPicFlag,scanData from pdaScanData where uploadStatus = 0 and state = 0 and scanType =? ",
                    new String[]{scanType});
            // Each row becomes a new PdaScanData. getColumnIndex returns -1 for a column not in
            // the select list, so every name read here must appear in the query above; otherwise
            // the read throws, and the catch ends the loop and returns the rows built so far.
            while (cursor.moveToNext()) {
                PdaScanData data = new PdaScanData();
                data.setEwbNo(cursor.getString(cursor.getColumnIndex("ewbNo")));
                data.setScanNum(cursor.getString(cursor.getColumnIndex("scanNum")));
                data.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                data.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                data.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
                data.setProductTypeCode(cursor.getString(cursor.getColumnIndex("productTypeCode")));
                data.setProductTypeName(cursor.getString(cursor.getColumnIndex("productTypeName")));
                data.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndex("temperatureRangeCode")));
                data.setTemperatureRangeName(cursor.getString(cursor.getColumnIndex("temperatureRangeName")));
                data.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                data.setReceiveUserNo(cursor.getString(cursor.getColumnIndex("receiveUserNo")));
                data.setReceiveName(cursor.getString(cursor.getColumnIndex("receiveName")));
                data.setSubEwbNoNumber(cursor.getInt(cursor.getColumnIndex("subEwbNoNumber")));
                data.setPackNum(cursor.getString(cursor.getColumnIndex("packNum")));
                data.setScanWeight(cursor.getDouble(cursor.getColumnIndex("scanWeight")));
                data.setUploadPicFlag(cursor.getInt(cursor.getColumnIndex("uploadPicFlag")));
                // scanData is read with getColumnIndexOrThrow, which throws
                // IllegalArgumentException if the column is absent; that exception lands in the
                // catch below, and the list keeps only the rows added before it.
                data.setScanData(cursor.getString(cursor.getColumnIndexOrThrow("scanData")));
                arScanData.add(data);
            }
        } catch (Exception exp) {
            // The partly filled list is still returned after a failure, so an empty list can mean
            // either no pending rows or an error that was only logged.
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            // The cursor is closed on both the normal and the failure path; it stays null if
            // rawQuery itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return arScanData;
    }

    /**
     *
     * 根据当前库区 扫描类型,操作站点
     * 查询未上传的数据
     *
     * @param scanType
     * @return
     */
    public static List<PdaScanData> queryNoUploadByScanTypeOrgCode(String scanType,String createOrgCode) {
        List<PdaScanData> arScanData = new ArrayList<PdaScanData>();
        Cursor cursor = null;
        try {
            // Same filter as queryNoUpload plus createOrgCode, so rows inserted under another
            // creating site are excluded. scanData is not selected here, so the returned objects
            // leave it unset.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo,scanNum,orgCode,orgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,scanTime,receiveUserNo,receiveName,subEwbNoNumber,packNum,scanWeight,uploadPicFlag from pdaScanData where uploadStatus = 0 and state = 0 and scanType =? and createOrgCode=? ",
                    new String[]{scanType,createOrgCode});
            while (cursor.moveToNext()) {
                PdaScanData data = new PdaScanData();
                data.setEwbNo(cursor.getString(cursor.getColumnIndex("ewbNo")));
                data.setScanNum(cursor.getString(cursor.getColumnIndex("scanNum")));
                data.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                data.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                data.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
                data.setProductTypeCode(cursor.getString(cursor.getColumnIndex("productTypeCode")));
                data.setProductTypeName(cursor.getString(cursor.getColumnIndex("productTypeName")));
                data.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndex("temperatureRangeCode")));
                data.setTemperatureRangeName(cursor.getString(cursor.getColumnIndex("temperatureRangeName")));
                data.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                data.setReceiveUserNo(cursor.getString(cursor.getColumnIndex("receiveUserNo")));
                data.setReceiveName(cursor.getString(cursor.getColumnIndex("receiveName")));
                data.setSubEwbNoNumber(cursor.getInt(cursor.getColumnIndex("subEwbNoNumber")));
                data.setPackNum(cursor.getString(cursor.getColumnIndex("packNum")));
                data.setScanWeight(cursor.getDouble(cursor.getColumnIndex("scanWeight")));
                data.setUploadPicFlag(cursor.getInt(cursor.getColumnIndex("uploadPicFlag")));
                arScanData.add(data);
            }
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arScanData;
    }

    /**
     * 根据订单号|单据号将该记录标注为已作废扫描
     * @return
     */
    public static boolean invalidByScanBill(List<PdaScanData> listData) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // All updates for the list run in one transaction. If any statement throws, the catch
            // skips setTransactionSuccessful, and endTransaction rolls back every earlier update
            // in the batch. An empty list commits nothing, and a null list throws inside the loop
            // and is rolled back the same way.
            sqLiteDatabase.beginTransaction();
            for (PdaScanData data: listData) {
                // Sets state to 1. Because of the pending filter, a row already invalidated or
                // uploaded is not touched, so repeating the call for the same scanNum and scanType
                // changes nothing.
                sqLiteDatabase.execSQL("update pdaScanData set state = 1 where scanNum = ? and scanType = ? and state = 0  and uploadStatus = 0",
                        new Object[]{data.getScanNum(),data.getScanType()});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            // endTransaction has to run on every path so the connection does not stay inside an
            // open transaction; it commits only when setTransactionSuccessful was reached.
            sqLiteDatabase.endTransaction();
        }
        // Returns true on both the commit and the rollback path.
        return true;
    }

    /**
     * 根据订单号将该记录标注为上传状态
     * @return
     */
    public static boolean updateUploadStateByScanBill(List<PdaScanData> listData) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            for (PdaScanData data: listData) {
                // Same transaction pattern as invalidByScanBill, but it sets uploadStatus to 1.
                // After this the row drops out of the pending queries and becomes eligible for
                // deleteHistoryByScanTime.
                sqLiteDatabase.execSQL("update pdaScanData set uploadStatus = 1 where scanNum = ? and scanType = ? and state = 0  and uploadStatus = 0",
                        new Object[]{data.getScanNum(),data.getScanType()});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return true;
    }

    /**
     * 根据运单号将图片标志置为2
     * @return
     */
    public static boolean updateTempStateByScanBill(PdaScanData scanData) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Keyed by ewbNo rather than scanNum, so every pending row of that scan type that
            // shares the waybill number gets uploadPicFlag 2. No transaction is used, and the
            // method returns true even when the statement throws.
            sqLiteDatabase.execSQL("update pdaScanData set uploadPicFlag = 2 where ewbNo = ? and scanType = ? and state = 0  and uploadStatus = 0",
                    new Object[]{scanData.getEwbNo(),scanData.getScanType()});
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        }
        return true;
    }

    /**
     * 根据订单号|单据号，更新站点信息
     * @param scanData
     * @return
     */
    public static boolean updateSiteByScanBill(PdaScanData scanData) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Rewrites orgCode and orgName only on pending rows that match scanNum and scanType.
            // Matching no row still returns true, because execSQL does not report how many rows
            // changed.
            sqLiteDatabase.execSQL("update pdaScanData set orgCode = ?,orgName = ? where scanNum = ? and scanType = ? and state = 0 and uploadStatus = 0",
                    new Object[]{scanData.getOrgCode(), scanData.getOrgName(), scanData.getScanNum(), scanData.getScanType()});
            return true;
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        }
        return false;
    }

    /**
     * 根据订单号|单据号，更新扫描时间和重量
     * @param scanData
     * @return
     */
    public static boolean updateScanWeightAndScanTimeByScanBill(PdaScanData scanData) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // scanTime is written as text, so it must keep the same layout the inserts use for the
            // time comparison in deleteHistoryByScanTime and the like searches to keep working.
            sqLiteDatabase.execSQL("update pdaScanData set scanTime= ? ,scanWeight = ? where scanNum = ? and scanType = ? and state = 0 and uploadStatus = 0",
                    new Object[]{scanData.getScanTime(), scanData.getScanWeight(), scanData.getScanNum(), scanData.getScanType()});
            return true;
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        }
        return false;
    }


    /**
     * 根据类型和单号查询数据是否存在
     *
     */
    public static PdaScanData queryByScanType2Bill(String scanNum, int scanType) {
        PdaScanData pdaScanData = null;
        Cursor cursor = null;
        try {
            // String.valueOf converts the int scanType so it can be bound as text alongside
            // scanNum.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select ewbNo,scanNum,orgCode,orgName,scanType," +
                            "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,scanTime,receiveUserNo,receiveName,subEwbNoNumber,packNum,scanWeight,uploadPicFlag from pdaScanData where uploadStatus = 0 and state = 0 and scanType =? and scanNum=?",
                    new String[]{String.valueOf(scanType),scanNum});
            // The loop keeps overwriting the same variable, so if several pending rows share
            // scanNum and scanType, the last row the cursor yields wins.
            while (cursor.moveToNext()) {
                pdaScanData = new PdaScanData();
                pdaScanData.setEwbNo(cursor.getString(cursor.getColumnIndex("ewbNo")));
                pdaScanData.setScanNum(cursor.getString(cursor.getColumnIndex("scanNum")));
                pdaScanData.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                pdaScanData.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                pdaScanData.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
                pdaScanData.setProductTypeCode(cursor.getString(cursor.getColumnIndex("productTypeCode")));
                pdaScanData.setProductTypeName(cursor.getString(cursor.getColumnIndex("productTypeName")));
                pdaScanData.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndex("temperatureRangeCode")));
                pdaScanData.setTemperatureRangeName(cursor.getString(cursor.getColumnIndex("temperatureRangeName")));
                pdaScanData.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                pdaScanData.setReceiveUserNo(cursor.getString(cursor.getColumnIndex("receiveUserNo")));
                pdaScanData.setReceiveName(cursor.getString(cursor.getColumnIndex("receiveName")));
                pdaScanData.setSubEwbNoNumber(cursor.getInt(cursor.getColumnIndex("subEwbNoNumber")));
                pdaScanData.setPackNum(cursor.getString(cursor.getColumnIndex("packNum")));
                pdaScanData.setScanWeight(cursor.getDouble(cursor.getColumnIndex("scanWeight")));
                pdaScanData.setUploadPicFlag(cursor.getInt(cursor.getColumnIndex("uploadPicFlag")));
            }
        } catch (Exception exp) {
            Log.i( "PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // null means either that no pending row matched or that the query failed.
        return pdaScanData;
    }

    /**
     *根据时间删除已上传或已作废的历史数据
     *
     * @param time
     * @return
     */

    public static boolean deleteHistoryByScanTime(String time) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Removes only settled rows (invalidated or uploaded) whose scanTime sorts before
            // time. The comparison is on text, so it is chronological only if time and the stored
            // scanTime share one zero-padded layout such as yyyy-MM-dd HH:mm:ss, where earlier
            // moments sort first. Pending rows are never deleted here, however old.
            sqLiteDatabase.execSQL("delete from pdaScanData where (state = 1 or uploadStatus = 1 ) and scanTime < ? ",
                    new Object[]{time});
        } catch (Exception exp) {
            // false only on an SQL error; deleting zero rows still returns true.
            return false;
        }
        return true;
    }


    /**
     * 全量查询
     *
     * @param scanType
     */
    public static List<PdaScanData> selectAll(int scanType, String scanTime) {
        PdaScanData pdaScanData;
        List<PdaScanData> listData = new ArrayList<>();
        // The pattern binds scanTime and appends %, so it is a prefix match: passing the date part
        // of a timestamp selects every row whose scanTime starts with it. String.valueOf turns a
        // null scanTime into the text null. Neither state nor uploadStatus is filtered.
        String sql = "select MainBillNum,ScanBillNum,UploadStatus,UploadMessage from pdaScanData" +
                " where ScanType=? and scanTime like ? || '%'";
        Cursor cursor = null;
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), String.valueOf(scanTime)});
            while (cursor.moveToNext()) {
                pdaScanData = new PdaScanData();
                listData.add(pdaScanData);
            }
        } catch (Exception exp) {
            Log.i("PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listData;
    }

    /**
     * 根据扫描类型查询
     * @return
     */
    public static List<PdaScanData> selectByType(int scanType, String date) {
        PdaScanData pdaScanData;
        List<PdaScanData> listData = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Unlike selectAll, the parameter is wrapped in % on both sides, so date matches anywhere
        // inside scanTime, and rows are sorted ascending by the text of scanTime. The filter
        // checks isScan 0 and UploadStatus 0 but not state, so invalidated rows that were never
        // uploaded are included. SQLite column names are case-insensitive, so ScanType and
        // scanType name the same column.
        String sql = "select ewbNo,scanNum,orgCode,orgName,scanType,"
                + "productTypeCode, productTypeName,temperatureRangeName,temperatureRangeCode,scanTime,receiveUserNo,receiveName,subEwbNoNumber,packNum,scanWeight,uploadPicFlag" +
                " from pdaScanData where ScanType=? and isScan=0 and UploadStatus=0 and scanTime like '%' || ? || '%' order by scanTime";
        Cursor cursor = null;
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), String.valueOf(date)});
            while (cursor.moveToNext()) {
                pdaScanData = new PdaScanData();
                pdaScanData.setEwbNo(cursor.getString(cursor.getColumnIndex("ewbNo")));
                pdaScanData.setScanNum(cursor.getString(cursor.getColumnIndex("scanNum")));
                pdaScanData.setOrgCode(cursor.getString(cursor.getColumnIndex("orgCode")));
                pdaScanData.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
                pdaScanData.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
                pdaScanData.setProductTypeCode(cursor.getString(cursor.getColumnIndex("productTypeCode")));
                pdaScanData.setProductTypeName(cursor.getString(cursor.getColumnIndex("productTypeName")));
                pdaScanData.setTemperatureRangeCode(cursor.getString(cursor.getColumnIndex("temperatureRangeCode")));
                pdaScanData.setTemperatureRangeName(cursor.getString(cursor.getColumnIndex("temperatureRangeName")));
                pdaScanData.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                pdaScanData.setReceiveUserNo(cursor.getString(cursor.getColumnIndex("receiveUserNo")));
                pdaScanData.setReceiveName(cursor.getString(cursor.getColumnIndex("receiveName")));
                pdaScanData.setSubEwbNoNumber(cursor.getInt(cursor.getColumnIndex("subEwbNoNumber")));
                pdaScanData.setPackNum(cursor.getString(cursor.getColumnIndex("packNum")));
                pdaScanData.setScanWeight(cursor.getDouble(cursor.getColumnIndex("scanWeight")));
                pdaScanData.setUploadPicFlag(cursor.getInt(cursor.getColumnIndex("uploadPicFlag")));
                listData.add(pdaScanData);
            }
        } catch (Exception exp) {
            Log.i("PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listData;
    }

    /**
     * 根据订单号||单据号|扫描类型删除扫描数据
     * @return
     */
    public static boolean deleteHistoryByScanTypeBillNum(String scanNum,Integer scanType) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Deletes every row with this scanNum and scanType regardless of state or
            // uploadStatus, including pending rows not yet uploaded. scanType is an Integer, so
            // null binds as SQL NULL, and "scanType = NULL" matches no row.
            sqLiteDatabase.execSQL("delete from pdaScanData where scanNum =? and scanType = ? ",
                    new Object[]{scanNum,scanType});
        } catch (Exception exp) {
            // false only when the statement throws; the error is not logged here.
            return false;
        }
        return true;
    }

}
