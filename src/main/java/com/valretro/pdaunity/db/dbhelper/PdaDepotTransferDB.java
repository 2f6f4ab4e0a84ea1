/*
 * Stores depot transfer scan records in table pdaDepotTransferScanData, on the shared connection
 * from PdaApplication. Inserts map model fields to columns: waybill to ewbNo, siteCode to
 * createOrgCode and userMobile to createUserCode, with scanTime taken from the server clock.
 * Queries read rows back into DepotTransferModel, always filtered by createOrgCode. Deletes remove
 * rows by waybill and site, by a list of models, or all at once. Each method catches exceptions,
 * logs them with the calling method's name, and reports failure as false, an empty list or null
 * instead of throwing.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.DepotTransferModel;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaDepotTransferDB {

    public static boolean insertDepotTransfer(DepotTransferModel inRecordModel) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // scanData is stored so queryByWaybill2OrgCode can also match on the raw scanned
            // value.
            sqLiteDatabase.execSQL("insert into pdaDepotTransferScanData(ewbNo,scanData,changeNextSiteCode,changeNextSiteName,nextSiteCode,nextSiteName,createOrgCode,createUserCode,scanTime) values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{inRecordModel.getWaybillNo(), inRecordModel.getScanData(), inRecordModel.getChangeNextCode(), inRecordModel.getChangeNextName(), inRecordModel.getNextCode(), inRecordModel.getNextName(), inRecordModel.getSiteCode(), inRecordModel.getUserMobile(), SystemClockUtils.getInstance().getServerLongTime()});
            return true;
        } catch (Exception e) {
            // The log line carries the name taken from stack frame index 2.
            Log.e("PdaDepotTransferDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * Returns every row for the site; an empty list means no rows or a failure before the first
     * row, and a failure partway returns the rows read so far.
     */
    public static List<DepotTransferModel> queryDepotTransfer(String siteCode) {
        List<DepotTransferModel> sortList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // scanData and scanTime are not selected, so those fields stay unset on the returned
            // models.
            String countSql = "select ewbNo,changeNextSiteCode,changeNextSiteName,nextSiteCode,nextSiteName,createOrgCode,createUserCode from pdaDepotTransferScanData where createOrgCode =?";
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(countSql, new String[]{siteCode});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String changeNextCode = cursor.getString(cursor.getColumnIndexOrThrow("changeNextSiteCode"));
                String changeNextName = cursor.getString(cursor.getColumnIndexOrThrow("changeNextSiteName"));
                String nextCode = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteCode"));
                String nextName = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteName"));
                String createOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("createOrgCode"));
                String createUserCode = cursor.getString(cursor.getColumnIndexOrThrow("createUserCode"));
                DepotTransferModel sortModel = new DepotTransferModel();
                sortModel.setWaybillNo(ewbNo);
                sortModel.setChangeNextCode(changeNextCode);
                sortModel.setChangeNextName(changeNextName);
                sortModel.setNextCode(nextCode);
                sortModel.setNextName(nextName);
                // createUserCode goes back into userMobile, mirroring the insert.
                sortModel.setUserMobile(createUserCode);
                sortModel.setSiteCode(createOrgCode);
                sortList.add(sortModel);
            }
        } catch (Exception e) {
            Log.e("PdaDepotTransferDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sortList;
    }


    /**
     * Finds a row whose ewbNo or scanData equals the given value within the site. With several
     * matches, each one overwrites sortModel, so the last row the cursor yields wins; null means
     * no match or an error.
     */
    public static DepotTransferModel queryByWaybill2OrgCode(String waybillNo, String siteCode) {
        DepotTransferModel sortModel = null;
        Cursor cursor = null;
        try {
            // createOrgCode and createUserCode are not selected, so siteCode and userMobile are
            // left unset on the result.
            String countSql = "select ewbNo,changeNextSiteCode,changeNextSiteName,nextSiteCode,nextSiteName from pdaDepotTransferScanData where (ewbNo =? OR scanData= ? )and createOrgCode =?";
            // waybillNo is bound twice, once for each placeholder in the OR.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(countSql, new String[]{waybillNo, waybillNo, siteCode});
            while (cursor.moveToNext()) {
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String changeNextCode = cursor.getString(cursor.getColumnIndexOrThrow("changeNextSiteCode"));
                String changeNextName = cursor.getString(cursor.getColumnIndexOrThrow("changeNextSiteName"));
                String nextCode = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteCode"));
                String nextName = cursor.getString(cursor.getColumnIndexOrThrow("nextSiteName"));
                sortModel = new DepotTransferModel();
                sortModel.setWaybillNo(ewbNo);
                sortModel.setChangeNextCode(changeNextCode);
                sortModel.setChangeNextName(changeNextName);
                sortModel.setNextCode(nextCode);
                sortModel.setNextName(nextName);
            }
        } catch (Exception e) {
            Log.e("PdaDepotTransferDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sortModel;
    }

    /**
     * Matches on ewbNo only, not scanData, and returns true even when no row matched, since
     * execSQL reports no count.
     */
    public static boolean deleteByWaybill(String waybillNo, String siteCode) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            sqLiteDatabase.execSQL("delete from pdaDepotTransferScanData where ewbNo =? and  createOrgCode =? ",
                    new Object[]{waybillNo, siteCode});
            return true;
        } catch (Exception e) {
            Log.e("PdaDepotTransferDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * Each model supplies its own waybill and site. The deletes are not grouped in a transaction,
     * so a failure partway keeps the earlier deletes and returns false. An empty list returns
     * true.
     */
    public static boolean deleteBatchByWaybill(List<DepotTransferModel> sortModelList) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            for (DepotTransferModel model : sortModelList) {
                sqLiteDatabase.execSQL("delete from pdaDepotTransferScanData where ewbNo =? and  createOrgCode =? ",
                        new Object[]{model.getWaybillNo(), model.getSiteCode()});
            }
            return true;
        } catch (Exception e) {
            Log.e("PdaDepotTransferDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * Clears the table for every site.
     */
    public static boolean deleteAllWaybill() {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            sqLiteDatabase.execSQL("delete from pdaDepotTransferScanData  ", new Object[]{});
            return true;
        } catch (Exception e) {
            Log.e("PdaDepotTransferDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }
}
