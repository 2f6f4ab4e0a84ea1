/*
 * Stores and reads offline load and unload scans in the pdaOfflineScanData table, using the
 * application's shared SQLiteDatabase. Each row holds one scanned hewbNo, tagged with its dispatch
 * plan, waybill ewbNo, org and user codes, and scan type. saveOfflineScanData writes rows without
 * setting uploadState. queryOfflineDispatchScanDataByPlanId reads up to 100 rows still at
 * uploadState 0, and updateOfflineDispatchScanDataUploadState sets those Ids to 1 so that the next
 * read returns the rest. Exceptions raised inside the try blocks are logged, and the method then
 * returns a list or false.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.center.OfflineDispatchScanModel;
import com.valretro.pdaunity.model.center.OfflineWaybillModel;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaOfflineDispatchScanDB {
    /**
     * Summarises a plan's scans of the plan's scan type, one OfflineWaybillModel per waybill,
     * holding its ewbNo, the count of non-null hewbNo rows and its latest scanTime, with the most
     * recently scanned waybill first.
     */
    public static List<OfflineWaybillModel> queryOfflineDispatchScanData(OfflineDispatchPlanModel offlineDispatchPlanModel){
        List<OfflineWaybillModel> list=new ArrayList<OfflineWaybillModel>();
        Cursor cursor=null;
        try{
            // Example: waybill A scanned at 10:00, 10:05 and 10:07 and waybill B at 10:06 yield A
            // with 3 and 10:07, then B with 1 and 10:06; the outer query orders the grouped rows
            // by their aggregated scanTime.
            String sql="select ewbNo,scanCount,scanTime from (select ewbNo,count(hewbNo) scanCount,max(scanTime) scanTime " +
                    "from pdaOfflineScanData where dispatchPlanId =? and scanType=? group by ewbNo) order by scanTime desc";
            cursor= PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,new String[]{String.valueOf(offlineDispatchPlanModel.getPlanId()),
                    String.valueOf(offlineDispatchPlanModel.getScanType())});
            while (cursor.moveToNext()){
                String ewbNo=cursor.getString(cursor.getColumnIndexOrThrow("ewbNo"));
                int scanCount=cursor.getInt(cursor.getColumnIndexOrThrow("scanCount"));
                String scanTime=cursor.getString(cursor.getColumnIndexOrThrow("scanTime"));
                OfflineWaybillModel offlineWaybillModel=new OfflineWaybillModel();
                offlineWaybillModel.setWaybillNo(ewbNo);
                offlineWaybillModel.setScanCount(scanCount);
                offlineWaybillModel.setScanTime(scanTime);
                list.add(offlineWaybillModel);
            }
        }catch (Exception e){
            // The log line is prefixed with a method name taken from the thread's stack trace, and
            // any rows read before the failure stay in the returned list.
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据计划单id查询离线装卸车数据
     * @param dispatchPlanId
     * @return
     */
    public static List<OfflineDispatchScanModel> queryOfflineDispatchScanDataByPlanId(int dispatchPlanId){
        List<OfflineDispatchScanModel> list=new ArrayList<OfflineDispatchScanModel>();
        Cursor cursor=null;
        try{
            // Returns at most 100 rows still at uploadState 0, across all scan types of the plan.
            // With no ORDER BY, SQLite decides which rows come back; marking them with
            // updateOfflineDispatchScanDataUploadState lets the next call return the following
            // batch.
            String sql="select Id,hewbNo,scanTime,scanData from pdaOfflineScanData where uploadState = 0 and  dispatchPlanId =? limit 100 ";
            cursor= PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,new String[]{String.valueOf(dispatchPlanId)});
            while (cursor.moveToNext()){
                // Id is kept so that these exact rows can be marked as uploaded afterwards.
                long id=cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                String hewbNo=cursor.getString(cursor.getColumnIndexOrThrow("hewbNo"));
                String scanTime=cursor.getString(cursor.getColumnIndexOrThrow("scanTime"));
                String scanData=cursor.getString(cursor.getColumnIndexOrThrow("scanData"));
                OfflineDispatchScanModel offlineDispatchScanModel=new OfflineDispatchScanModel();
                offlineDispatchScanModel.setHewbNo(hewbNo);
                offlineDispatchScanModel.setId(id);
                offlineDispatchScanModel.setScanTime(scanTime);
                offlineDispatchScanModel.setScanData(scanData);
                list.add(offlineDispatchScanModel);
            }
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Sets uploadState to 1 for the given models' Ids within the plan, returning false only if
     * building or running the statement throws.
     */
    public static boolean updateOfflineDispatchScanDataUploadState(List<OfflineDispatchScanModel> list,int dispatchPlanId){
        try{
            StringBuffer stringBuffer=new StringBuffer();
            for(OfflineDispatchScanModel offlineDispatchScanModel:list){
                stringBuffer.append(offlineDispatchScanModel.getId());
                stringBuffer.append(",");
            }
            // Ids 5, 7 and 9 build "5,7,9,"; cutting the trailing comma gives "5,7,9" for the IN
            // list.
            String id=stringBuffer.toString();
            if(!TextUtils.isEmpty(id) && id.endsWith(",")){
                id=id.substring(0,id.length()-1);
            }
            // The long Ids are formatted into the statement text, while the plan id stays a bound
            // parameter.
            String sql=String.format("update pdaOfflineScanData set uploadState = 1 where dispatchPlanId =? and Id in (%s)", id);
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,new Object[]{dispatchPlanId});
            return true;
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
            return false;
        }
    }

    /**
     * Inserts one scan row that combines plan-level fields (plan id, org code and name, user code
     * and name, scan type) with the waybill's ewbNo, hewbNo, scan time and scan data; uploadState
     * is not given, so it takes the column default.
     */
    public static boolean saveOfflineScanData(OfflineDispatchPlanModel offlineDispatchPlanModel, OfflineWaybillModel waybillModel){
        try{
            String sql="insert into pdaOfflineScanData(dispatchPlanId,ewbNo,hewbNo,operateNodeCode,operateNodeName,createUserCode,createUserName,scanType,scanTime,scanData) values(?,?,?,?,?,?,?,?,?,?)";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,
                    new Object[]{offlineDispatchPlanModel.getPlanId(),waybillModel.getWaybillNo(),
                    waybillModel.getHewbNo(),offlineDispatchPlanModel.getCurrentOrgCode(),
                    offlineDispatchPlanModel.getCurrentOrgName(), offlineDispatchPlanModel.getUserCode(),
                    offlineDispatchPlanModel.getUserName(), offlineDispatchPlanModel.getScanType(), waybillModel.getScanTime(), waybillModel.getScanData()});
            return true;
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
            return false;
        }
    }
    /**
     * True when the plan already has a row with this hewbNo and scan type, whether uploaded or
     * not; false when there is none or when the query fails.
     */
    public static boolean queryOfflineScanDataExistByHewb(OfflineDispatchPlanModel offlineDispatchPlanModel,String hewbNo){
        Cursor cursor=null;
        try{
            String sql="select count(hewbNo) count from pdaOfflineScanData where dispatchPlanId = ? and hewbNo=? and scanType=?";
            cursor=PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,new String[]{String.valueOf(offlineDispatchPlanModel.getPlanId()),hewbNo,String.valueOf(offlineDispatchPlanModel.getScanType())});
            int count=0;
            // A count aggregate always yields exactly one row, so this loop reads it once.
            while (cursor.moveToNext()){
                count=cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
            if(count>0){
                return true;
            }
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return false;
    }
    /**
     * Same check as queryOfflineScanDataExistByHewb, but only rows still at uploadState 0 count,
     * so a hewbNo whose scans are all uploaded gives false.
     */
    public static boolean queryOfflineScanDataExistByHewbNoUpload(OfflineDispatchPlanModel offlineDispatchPlanModel,String hewbNo){
        Cursor cursor=null;
        try{
            String sql="select count(hewbNo) count from pdaOfflineScanData where uploadState = 0 and dispatchPlanId =? and hewbNo=? and scanType=?";
            cursor=PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,new String[]{String.valueOf(offlineDispatchPlanModel.getPlanId()),hewbNo,String.valueOf(offlineDispatchPlanModel.getScanType())});
            int count=0;
            while (cursor.moveToNext()){
                count=cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
            if(count>0){
                return true;
            }
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes only not-yet-uploaded rows for this hewbNo, plan and scan type; it returns true even
     * when no row matched.
     */
    public static boolean deleteOfflineScanDataByHewbNo(OfflineDispatchPlanModel offlineDispatchPlanModel,String hewbNo){
        try{
            String sql="delete from pdaOfflineScanData where uploadState = 0 and dispatchPlanId= ? and hewbNo=? and scanType=?";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,new String[]{String.valueOf(offlineDispatchPlanModel.getPlanId()),hewbNo,String.valueOf(offlineDispatchPlanModel.getScanType())});
            return true;
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return false;
    }
    /**
     * Runs the same delete for each hewbNo inside one transaction, so if any delete throws,
     * endTransaction rolls all of them back and false is returned.
     */
    public static boolean batchDeleteOfflineScanDataByHewbNo(OfflineDispatchPlanModel offlineDispatchPlanModel,List<String> hewbNos){
        SQLiteDatabase db=PdaApplication.getInstance().getSQLiteDatabase();
        try{
            db.beginTransaction();
            for(String hewbNo:hewbNos){
                String sql="delete from pdaOfflineScanData where uploadState = 0 and dispatchPlanId= ? and hewbNo=? and scanType=?";
                db.execSQL(sql,new String[]{String.valueOf(offlineDispatchPlanModel.getPlanId()),hewbNo,String.valueOf(offlineDispatchPlanModel.getScanType())});
            }
            // Without this mark, endTransaction in finally would roll back every delete.
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * Deletes every row of the plan, regardless of uploadState or scan type.
     */
    public static boolean deleteOfflineScanDataByPlanId(int planId){
        try{
            String sql="delete from pdaOfflineScanData where dispatchPlanId = ?";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,new Object[]{planId});
            return true;
        }catch (Exception e){
            Log.i("PdaOfflineDispatchScanDB."+Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e);
        }
        return false;
    }
}
