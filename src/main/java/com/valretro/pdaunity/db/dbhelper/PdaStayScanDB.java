/*
 * Keeps stay-scan records in the local SQLite table keepStayData, always working through the
 * shared database handle from PdaApplication. A new scan can be checked with hasRepeatScan and
 * written with insertScanData. Rows still at uploadStatus 0 or 2 are read back for one org by
 * queryNoUploadSuccess, or singly by queryLastInsert. Upload results are then written back by Id
 * through the fail and success updates or the Id-list update, and rows can also be deleted by Id.
 * Exceptions raised by the SQL calls are logged instead of thrown, so callers get false, an empty
 * list or null.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.enums.UploadStatus;
import com.valretro.pdaunity.model.remote.PdaKeepStorage;
import com.valretro.pdaunity.model.stay.KeepStayModel;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaStayScanDB {
    /**
     * Inserts one scan row built from the model's twelve fields. Id is left out of the column list
     * and is not read back here. Returns false only when the insert throws; the log prefix then
     * carries the calling method's name, taken from stack frame 2.
     */
    public static boolean insertScanData(KeepStayModel keepStay) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String sql = "insert into keepStayData(ewbNo,scanNo,scanType,stayType,stayTypeName,stayDate," +
                    "scanTime, createOrgCode,createUserCode,uploadStatus,uploadMessage,uploadTime) " +
                    "values (?,?,?,?,?," +
                    "?,?,?,?,?," +
                    "?,?)";
            // Values bind to the placeholders by position, so this array must follow the column
            // order above; a column added to one list must be added to the other at the same
            // place.
            db.execSQL(sql, new Object[]{
                    keepStay.getEwbNo(), keepStay.getScanNo(), keepStay.getScanType(),
                    keepStay.getStayType(), keepStay.getStayTypeName(), keepStay.getStayDate(),
                    keepStay.getScanTime(), keepStay.getCreateOrgCode(), keepStay.getCreateUserCode(),
                    keepStay.getUploadStatus(), keepStay.getUploadMessage(), keepStay.getUploadTime()
            });
            return true;
        } catch (Exception ex) {
            Log.i("KeepStayModel." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
            return false;
        }
    }


    /**
     * Returns every row for the given org whose uploadStatus is 0 or 2, which leaves out rows set
     * to 1 by updateUploadStateByIdList. The list is empty when nothing matches. If a read throws
     * partway, the rows built before it are still returned.
     */
    public static List<KeepStayModel> queryNoUploadSuccess(String currentOrgCode) {
        List<KeepStayModel> keepStayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String sql = "select Id,ewbNo,scanNo,scanType,stayType,stayTypeName,stayDate,scanTime" +
                    ",createOrgCode,createUserCode,uploadStatus" +
                    ",uploadMessage,uploadTime " +
                    "from keepStayData " +
                    "where uploadStatus in(0,2) " +
                    "and createOrgCode = ? ";
            cursor = db.rawQuery(sql, new String[]{currentOrgCode});
            while (cursor.moveToNext()) {
                KeepStayModel keepStay = new KeepStayModel();
                // Columns are looked up by name, so their order in the select does not matter, but
                // each name read here must appear in the select list.
                keepStay.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                keepStay.setEwbNo(cursor.getString(cursor.getColumnIndex("ewbNo")));
                keepStay.setScanNo(cursor.getString(cursor.getColumnIndex("scanNo")));
                keepStay.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
                keepStay.setStayType(cursor.getString(cursor.getColumnIndex("stayType")));
                keepStay.setStayTypeName(cursor.getString(cursor.getColumnIndex("stayTypeName")));
                keepStay.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                keepStay.setStayDate(cursor.getString(cursor.getColumnIndex("stayDate")));
                keepStay.setCreateOrgCode(cursor.getString(cursor.getColumnIndex("createOrgCode")));
                keepStay.setCreateUserCode(cursor.getString(cursor.getColumnIndex("createUserCode")));
                keepStay.setUploadStatus(cursor.getInt(cursor.getColumnIndex("uploadStatus")));
                keepStay.setUploadMessage(cursor.getString(cursor.getColumnIndex("uploadMessage")));
                keepStay.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
                keepStayList.add(keepStay);
            }
        } catch (Exception ex) {
            Log.i("KeepStayModel." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
        } finally {
            // Closing in finally releases the cursor whether the loop ends normally or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return keepStayList;
    }


    /**
     * Sets UPLOAD_FAIL and each entry's upload message on the row whose id matches the entry's id,
     * all in one transaction. If any statement throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back every update in the batch. An id with no matching row changes
     * nothing.
     */
    public static boolean updateUploadStateFail(List<PdaKeepStorage> ids) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction(); // 开始事务
            for (PdaKeepStorage id : ids) {
                String sql = "update keepStayData set uploadStatus = ? , uploadMessage = ? where id = ? ";
                db.execSQL(sql, new Object[]{UploadStatus.UPLOAD_FAIL.getValue(), id.getUploadMessage(), id.getId()});
            }
            db.setTransactionSuccessful(); // 设置事务成功
        } catch (Exception ex) {
            Log.i("PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
        } finally {
            db.endTransaction(); // 结束事务
        }
        return true;
    }


    /**
     * Works like the fail update but stores UPLOAD_SUCCESS and each entry's upload time. The whole
     * batch is committed together or rolled back together.
     */
    public static boolean updateUploadStateSuccess(List<PdaKeepStorage> ids) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            db.beginTransaction(); // 开始事务
            for (PdaKeepStorage id : ids) {
                String sql = "update keepStayData set uploadStatus = ? ," +
                        " uploadTime = ?  " +
                        "where id = ? ";
                db.execSQL(sql, new Object[]{UploadStatus.UPLOAD_SUCCESS.getValue(), id.getUploadTime(), id.getId()});
            }
            db.setTransactionSuccessful(); // 设置事务成功
        } catch (Exception ex) {
            Log.i("PdaScanDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
        } finally {
            db.endTransaction(); // 结束事务
        }
        return true;
    }

    /**
     * 根据ID删除数据
     */
    public static boolean deleteById(Integer id) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // Removes the row with this Id. If no row matches, nothing is deleted and no error is
            // raised.
            String sql = "delete from keepStayData  where Id = ? ";
            db.execSQL(sql, new Object[]{id});
        } catch (Exception ex) {
            Log.i("PdaStayScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
        }
        return true;
    }

    /**
     * 根据ID列表将数据标记为已上传
     */
    public static boolean updateUploadStateByIdList(List<Integer> idList) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        // Builds the WHERE clause from the ids, with a comma and space between entries. For
        // example, [3, 7, 9] gives "Id IN (3, 7, 9)".
        StringBuilder sql = new StringBuilder();
        sql.append("Id IN (");
        for (int i = 0; i < idList.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(idList.get(i));
        }
        sql.append(")");

        try {
            // A single statement sets status 1 on every listed row. That status takes those rows
            // out of the status 0 or 2 queries in this class.
            db.execSQL("update keepStayData set uploadStatus = 1 where " + sql.toString());
            TextUtils.join(",", idList);
        } catch (Exception ex) {
            Log.i("PdaStayScanDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
        }
        return true;
    }

    /**
     * Returns true when any row, whatever its upload status, has the same scan number, stay type,
     * stay date and org. Because of limit 1 the count is always 0 or 1. A query that throws also
     * yields false, which is the same answer as finding no match.
     */
    public static boolean hasRepeatScan(String scanNo, String scanstayType, String scanStayDate, String currentOrgCode) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {
            String sql =
                    "select 1 " +
                            "from keepStayData " +
                            "where scanNo = ? " +
                            "and stayType = ? " +
                            "and stayDate = ? " +
                            "and createOrgCode = ? " +
                            "limit 1 ";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{scanNo, scanstayType, scanStayDate, currentOrgCode});
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.i("KeepStayModel." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns the row with the highest Id among status 0 or 2 rows matching the four keys, or null
     * when none matches or the query throws. Because of limit 1 the loop runs at most once.
     */
    public static KeepStayModel queryLastInsert(String scanNo, String stayType, String stayDate, String createOrgCode) {
        Cursor cursor = null;
        KeepStayModel keepStay = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String sql = "select Id,ewbNo,scanNo,scanType,stayType,stayTypeName,stayDate,scanTime" +
                    ",createOrgCode,createUserCode,uploadStatus" +
                    ",uploadMessage,uploadTime " +
                    "from keepStayData " +
                    "where uploadStatus in(0,2) and  " +
                    "scanNo = ? and stayType = ? and stayDate = ? and createOrgCode = ? " +
                    " order by id desc limit 1";
            cursor = db.rawQuery(sql, new String[]{scanNo, stayType, stayDate, createOrgCode});
            while (cursor.moveToNext()) {
                keepStay = new KeepStayModel();
                keepStay.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                keepStay.setEwbNo(cursor.getString(cursor.getColumnIndex("ewbNo")));
                keepStay.setScanNo(cursor.getString(cursor.getColumnIndex("scanNo")));
                keepStay.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
                keepStay.setStayType(cursor.getString(cursor.getColumnIndex("stayType")));
                keepStay.setStayTypeName(cursor.getString(cursor.getColumnIndex("stayTypeName")));
                keepStay.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
                keepStay.setStayDate(cursor.getString(cursor.getColumnIndex("stayDate")));
                keepStay.setCreateOrgCode(cursor.getString(cursor.getColumnIndex("createOrgCode")));
                keepStay.setCreateUserCode(cursor.getString(cursor.getColumnIndex("createUserCode")));
                keepStay.setUploadStatus(cursor.getInt(cursor.getColumnIndex("uploadStatus")));
                keepStay.setUploadMessage(cursor.getString(cursor.getColumnIndex("uploadMessage")));
                keepStay.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
            }
        } catch (Exception ex) {
            Log.i("KeepStayModel." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keepStay;
    }


}
