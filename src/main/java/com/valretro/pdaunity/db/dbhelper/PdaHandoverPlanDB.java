/*
 * Stores and reads a handover list's local SQLite data in three tables: the list header in
 * pdaHandoverPlan, its waybill lines in pdaHandoverPlanWaybill, and one scan row per sub-waybill
 * in pdaHandoverScanData. Rows are keyed by the list number (taken from getEwbsListNo) together
 * with the org code, which the line and scan tables keep in createOrgCode. Every method gets the
 * shared database from PdaApplication, catches exceptions, logs them, and reports failure as
 * false, null, 0 or an empty list rather than throwing. The queries treat scanStatus 0 as not yet
 * scanned and 1 as scanned, and the unload and miss-scan lookups count or list rows by that
 * status.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.HandoverSubWaybillModel;
import com.valretro.pdaunity.model.center.HandoverWaybillModel;
import com.valretro.pdaunity.model.handover.HandoverInfoModel;
import com.valretro.pdaunity.model.handover.HandoverScanData;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 交接管理 基础数据库操作
 */
public class PdaHandoverPlanDB {

    /**
     *  删除交接清单基础数据
     */
    public static boolean deletePdaHandoverPlan(HandoverInfoModel info) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Unlike the other deletes, this one matches the header by its table Id plus orgCode,
            // so info must carry an Id, such as one read by queryHandoverByHandover or
            // queryHandoverIdByHandover.
            db.execSQL("delete from pdaHandoverPlan where Id = ? and orgCode=? ",
                    new Object[]{info.getId(), info.getOrgCode()});
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            // Any exception gives false; true only means the statement ran, even if no row
            // matched.
            return false;
        }
        return true;
    }

    /**
     *  存入交接清单基础数据
     */
    public static boolean insertPdaHandoverPlan(HandoverInfoModel handoverInfoModel) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // The list number goes into handoverNO and uploadState is written as 1 on every
            // insert; Id is not in the column list, so its value is left to the table.
            db.execSQL("insert into pdaHandoverPlan(handoverNO,siteCode,siteName,carNo,trailerCar,orgCode,operateManList,scanTime,uploadState)" +
                            " values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{handoverInfoModel.getEwbsListNo(), handoverInfoModel.getSiteCode(), handoverInfoModel.getSiteName(),
                            handoverInfoModel.getCarNo(), handoverInfoModel.getTrailerCar(),
                            handoverInfoModel.getOrgCode(), handoverInfoModel.getOperateManList(), handoverInfoModel.getScanTime(),
                            1});


        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     *  查询交接清单基础数据 根据交接清单号
     */
    public static HandoverInfoModel queryHandoverByHandover(String handoverNo, String orgCode) {
        HandoverInfoModel handoverInfoModel = null;
        Cursor cursor = null;
        try {
            String sql = "select Id,handoverNO,siteCode,siteName,carNo,trailerCar,orgCode,operateManList from pdaHandoverPlan where handoverNO=? and orgCode=? ";
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{handoverNo,orgCode});
            // If several headers match, each pass builds a new model and the last row is the one
            // returned; with no match the result stays null.
            while (cursor.moveToNext()) {
                handoverInfoModel = new HandoverInfoModel();
                int Id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String siteCode = cursor.getString(cursor.getColumnIndex("siteCode"));
                String siteName = cursor.getString(cursor.getColumnIndex("siteName"));
                String carNo = cursor.getString(cursor.getColumnIndex("carNo"));
                String trailerCar = cursor.getString(cursor.getColumnIndex("trailerCar"));
                String operateManList = cursor.getString(cursor.getColumnIndex("operateManList"));
                handoverInfoModel.setId(Id);
                // The list number and orgCode are copied from the parameters, not read back,
                // because they equal the WHERE values.
                handoverInfoModel.setEwbsListNo(handoverNo);
                handoverInfoModel.setCarNo(carNo);
                handoverInfoModel.setSiteCode(siteCode);
                handoverInfoModel.setSiteName(siteName);
                handoverInfoModel.setTrailerCar(trailerCar);
                handoverInfoModel.setOperateManList(operateManList);
                handoverInfoModel.setOrgCode(orgCode);
            }
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return handoverInfoModel;
    }

    /**
     *  查询交接清单id
     */
    public static int queryHandoverIdByHandover(String handoverNO, String orgCode) {
        // 0 is returned both when no header matches and when the query fails.
        int Id = 0;
        Cursor cursor = null;
        String sql = "select Id from pdaHandoverPlan where handoverNO=? and orgCode=? ";
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{handoverNO,orgCode});
            while (cursor.moveToNext()) {
                 // When several rows match, the last row's Id wins.
                 Id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
            }
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return Id;
    }

    /**
     *  删除交接清单明细
     */
    public static boolean deleteHandoverPlanWaybill(HandoverInfoModel handoverInfoModel) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Removes every line of the list; createOrgCode is filled from the list's orgCode by
            // both insert methods, so this matches exactly what they wrote.
            db.execSQL("delete from pdaHandoverPlanWaybill where handoverNO = ? and createOrgCode = ?",
                    new Object[]{handoverInfoModel.getEwbsListNo(),handoverInfoModel.getOrgCode()});
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }


    /**
     *  存入运单交接清单明细
     */
    public static boolean insertBatchHandoverPlanWaybill(List<HandoverWaybillModel> waybillList, HandoverInfoModel handoverInfoModel) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // All rows go into one transaction, so a failure on any row rolls back the rows
            // already inserted in this batch.
            db.beginTransaction();//开始事务
            for (HandoverWaybillModel source : waybillList) {
                // Field mapping: deliverPiece stores the send scan piece count, orgCode and
                // orgName store the next org, and createOrgCode stores the list's org. The unload
                // query reads these columns back the same way.
                db.execSQL("insert into pdaHandoverPlanWaybill(handoverNO,ewbNo,piece,stockPiece," +
                        "deliverPiece,weight,volume,orgCode,orgName,productTypeCode, productTypeName,temperatureRangeCode," +
                        "temperatureRangeName,createOrgCode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{handoverInfoModel.getEwbsListNo(), source.getWaybillNo(),source.getPiece(),source.getStockPiece(),
                       source.getSendScanPiece(), source.getWeight(), source.getVolume(), source.getNextOrgCode(),
                                source.getNextOrgName(), source.getProductTypeCode(),  source.getProductTypeName(), source.getTemperatureRangeCode(),
                                source.getTemperatureRangeName(),handoverInfoModel.getOrgCode()

                        });
            }
            // The transaction is marked successful only after every row is inserted. If an
            // exception skips this step, the endTransaction call in finally rolls everything back,
            // and finally still runs after the return false in the catch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     *  存入交接清单明细
     */
    public static boolean insertHandoverPlanWaybill(HandoverWaybillModel source,HandoverInfoModel handoverInfoModel){
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
                // Inserts a single line with the same column mapping as the batch insert, but
                // outside any transaction that this method opens.
                db.execSQL("insert into pdaHandoverPlanWaybill(handoverNO,ewbNo,piece,stockPiece," +
                                "deliverPiece,weight,volume,orgCode,orgName,productTypeCode, productTypeName,temperatureRangeCode," +
                                "temperatureRangeName,createOrgCode) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{handoverInfoModel.getEwbsListNo(), source.getWaybillNo(), source.getPiece(), source.getStockPiece(),
                                source.getSendScanPiece(), source.getWeight(), source.getVolume(), source.getNextOrgCode(),
                                source.getNextOrgName(), source.getProductTypeCode(), source.getProductTypeName(), source.getTemperatureRangeCode(),
                                source.getTemperatureRangeName(),handoverInfoModel.getOrgCode()
                        });
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * 删除该清单下扫码数据
     */
    public static boolean deleteHandoverScanData(HandoverInfoModel handoverInfoModel) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Clears all scan rows of this list and org, matching by list number and
            // createOrgCode.
            db.execSQL("delete from pdaHandoverScanData where handoverNO = ? and createOrgCode =? ",
                    new Object[]{handoverInfoModel.getEwbsListNo(),handoverInfoModel.getOrgCode()});
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }


    /**
     *  新增交接扫码数据到pdaHandoverScanData交接扫码表
     */
    public static boolean insertBatchHandoverScan(List<HandoverWaybillModel> list, HandoverInfoModel handoverInfoModel) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            // The server time is read once before the loop, so every row written by one batch
            // shares the same scanTime.
            String scanTime = SystemClockUtils.getInstance().getServerTime();
            db.beginTransaction();//开始事务
            for (HandoverWaybillModel source : list) {
                List<HandoverSubWaybillModel> subWaybillList = source.getSubWaybillList();
                // Waybills with a null or empty sub-waybill list are skipped and produce no scan
                // rows.
                if (subWaybillList == null || subWaybillList.size() == 0){
                    continue;
                }
                for (HandoverSubWaybillModel subModel:subWaybillList){
                    // Writes one row per sub-waybill, with the sub-waybill number in scanNum and
                    // that sub-waybill's own status; for example, waybills with 3 and 0
                    // sub-waybills yield 3 rows. createUserCode is always "syncServer" here.
                    db.execSQL("insert into pdaHandoverScanData(handoverNO,ewbNo,scanNum,scanStatus," +
                                    "priorOrgCode,priorOrgName,createOrgCode,createUserCode,scanTime) values(?,?,?,?,?,?,?,?,?)",
                            new Object[]{handoverInfoModel.getEwbsListNo(), source.getWaybillNo(), subModel.getSubWaybillNo(),subModel.getScanStatus(),
                                    source.getPriorOrgCode(), source.getPriorOrgName(), handoverInfoModel.getOrgCode(),"syncServer",scanTime
                            });
                }


            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     *  新增交接扫码数据到pdaHandoverScanData交接扫码表
     */
    public static boolean insertHandoverScan(HandoverWaybillModel model, HandoverInfoModel handoverInfoModel,int scanStatus) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try {
            String scanTime = SystemClockUtils.getInstance().getServerTime();
            // Single-row variant: scanNum comes from the waybill model's sub-waybill number, and
            // the status is the caller's scanStatus argument rather than a value read from the
            // model.
            db.execSQL("insert into pdaHandoverScanData(handoverNO,ewbNo,scanNum,scanStatus," +
                            "priorOrgCode,priorOrgName,createOrgCode,createUserCode,scanTime) values(?,?,?,?,?,?,?,?,?)",
                    new Object[]{handoverInfoModel.getEwbsListNo(), model.getWaybillNo(), model.getSubWaybillNo(),scanStatus,
                            model.getPriorOrgCode(), model.getPriorOrgName(), handoverInfoModel.getOrgCode(),"syncServer",scanTime
                    });
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * 修改交接扫码表的扫码状态
     */
    public static boolean updateHandoverScanDataStatus(HandoverInfoModel info, String scanNum, int status) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Updates every row with this scanNum inside the given list and org; zero matching
            // rows still returns true.
            db.execSQL("update pdaHandoverScanData set scanStatus =? where scanNum=? and handoverNO =? and createOrgCode =?  ",
                    new Object[]{status,scanNum,info.getEwbsListNo(),info.getOrgCode()});
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * 查询漏扫数据
     */
    public static List<String> queryHandoverMissScanData(HandoverInfoModel info, String ewbNo) {
        Cursor cursor = null;
        List<String> data = new ArrayList<>();
        try {
            // Filters by org and waybill number only, not by list number, so it returns status-0
            // sub-waybill numbers of that waybill from any list in the org. The result is empty
            // when nothing matches or the query fails.
            String sql = "select scanNum from pdaHandoverScanData  where scanStatus = 0 and  createOrgCode =? and  ewbNo=? ";
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{ info.getOrgCode(), ewbNo});
            while (cursor.moveToNext()) {
                String scanNum = cursor.getString(cursor.getColumnIndexOrThrow("scanNum"));
                data.add(scanNum);
            }
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 查询卸车界面数据
     */
    public static List<HandoverWaybillModel> queryHandoverUnloadWaybill(HandoverInfoModel model) {
        List<HandoverWaybillModel> data = new ArrayList<>();
        //q1:查询该运单的已扫描件数
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(" select T.handoverNO,T.ewbNo,T.piece,T.deliverPiece,T.weight,T.volume,T.orgCode,T.orgName,T.priorOrgCode,T.priorOrgName,");
        stringBuffer.append(" T.productTypeCode,T.productTypeName,T.temperatureRangeName,T.temperatureRangeCode,source.scanNum scanNum,source.scanTime ");
        stringBuffer.append(" from pdaHandoverPlanWaybill T ");
        stringBuffer.append(" left join  ");
        // The subquery keeps only status-1 scan rows of this list and org, so sum(scanStatus)
        // equals the count of scanned sub-waybills per waybill. For example, 3 rows at 1 and 2
        // rows at 0 give scanNum 3. max(scanTime) is the latest scan of that waybill.
        stringBuffer.append(" (select T1.ewbNo,sum(T2.scanStatus) scanNum,max(T2.scanTime) scanTime ");
        stringBuffer.append(" from  pdaHandoverPlanWaybill T1 ");
        stringBuffer.append(" left join pdaHandoverScanData T2 on T1.handoverNO = T2.handoverNO and T1.ewbNo = T2.ewbNo and T1.createOrgCode = T2.createOrgCode ");
        stringBuffer.append(" where T2.scanStatus =1 and T1.handoverNO = ? and T1.createOrgCode=? " );
        stringBuffer.append(" group by T1.ewbNo ");
        stringBuffer.append(" ) source ");
        // The outer left join keeps every line of the list, so waybills with no scanned rows still
        // appear, with NULL scanNum and scanTime.
        stringBuffer.append(" on T.ewbNo = source.ewbNo");
        stringBuffer.append(" where T.handoverNO = ? and T.createOrgCode = ? ");
        // SQLite sorts NULL lowest, so the most-scanned waybills come first, ties are broken by
        // the most recent scan, and unscanned waybills come last.
        stringBuffer.append(" order by scanNum desc ,source.scanTime desc");
        String sql = stringBuffer.toString();
        stringBuffer.setLength(0);
        Cursor cursor = null;
        try {
            // The four placeholders bind in text order: the first pair fills the subquery's list
            // number and org, the second pair fills the outer WHERE.
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{model.getEwbsListNo(),model.getOrgCode(),
                  model.getEwbsListNo(),model.getOrgCode()});
            while (cursor.moveToNext()) {
                HandoverWaybillModel waybillModel = new HandoverWaybillModel();
                String EwbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                waybillModel.setWaybillNo(EwbNo);
                // scanNum here is the derived count of scanned sub-waybills, not a sub-waybill
                // number, and it is stored as the model's scan count.
                int scanCount = cursor.getInt(cursor.getColumnIndexOrThrow("scanNum"));
                waybillModel.setScanCount(scanCount);

                int piece = cursor.getInt(cursor.getColumnIndexOrThrow("piece"));
                waybillModel.setPiece(piece);
                int deliverPiece = cursor.getInt(cursor.getColumnIndexOrThrow("deliverPiece"));
                // The values are read back into the same model fields the inserts took them from:
                // deliverPiece goes to the send scan piece, and orgCode and orgName go to the next
                // org.
                waybillModel.setSendScanPiece(deliverPiece);

                double volume = cursor.getDouble(cursor.getColumnIndexOrThrow("volume"));
                waybillModel.setVolume(volume);
                double weight = cursor.getDouble(cursor.getColumnIndexOrThrow("weight"));
                waybillModel.setWeight(weight);

                String orgCode = cursor.getString(cursor.getColumnIndexOrThrow("orgCode"));
                waybillModel.setNextOrgCode(orgCode);
                String orgName = cursor.getString(cursor.getColumnIndexOrThrow("orgName"));
                waybillModel.setNextOrgName(orgName);

                String priorOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgCode"));
                waybillModel.setPriorOrgCode(priorOrgCode);
                String priorOrgName = cursor.getString(cursor.getColumnIndexOrThrow("priorOrgName"));
                waybillModel.setPriorOrgName(priorOrgName);

                String productTypeCode = cursor.getString(cursor.getColumnIndexOrThrow("productTypeCode"));
                waybillModel.setProductTypeCode(productTypeCode);
                String productTypeName = cursor.getString(cursor.getColumnIndexOrThrow("productTypeName"));
                waybillModel.setProductTypeName(productTypeName);

                String temperatureRangeCode = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeCode"));
                waybillModel.setTemperatureRangeCode(temperatureRangeCode);
                String temperatureRangeName = cursor.getString(cursor.getColumnIndexOrThrow("temperatureRangeName"));
                waybillModel.setTemperatureRangeName(temperatureRangeName);

                data.add(waybillModel);
            }
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     *  查询是否存在交接扫码
     */
    public static HandoverScanData queryHandoverExistScan(HandoverInfoModel info,String scanNum) {
        HandoverScanData data = null;
        Cursor cursor = null;
        try {
            // Looks up a scanned code by scanNum and org across all lists; the handoverNO of the
            // returned record tells which list holds it.
            String sql = "select Id,handoverNO,ewbNo,scanNum,scanStatus from pdaHandoverScanData where scanNum = ? and createOrgCode=? ";
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{scanNum,info.getOrgCode()});
            while (cursor.moveToNext()) {
                int Id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String handoverNo = cursor.getString(cursor.getColumnIndexOrThrow("handoverNO"));
                String ewbNo = cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                String ScanNum = cursor.getString(cursor.getColumnIndexOrThrow("scanNum"));
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("scanStatus"));
                // A new record is built per matching row, so the last row wins; with no match the
                // method returns null.
                data = new HandoverScanData();
                data.setId(Id);
                data.setHandoverNO(handoverNo);
                data.setEwbNo(ewbNo);
                data.setScanNum(ScanNum);
                data.setScanStatus(status);

            }
        } catch (Exception e) {
            Log.i(PdaHandoverPlanDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return data;
    }


}
