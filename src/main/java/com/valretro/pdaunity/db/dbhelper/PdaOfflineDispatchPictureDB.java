/*
 * Stores offline dispatch data for a plan in two tables: a platform and stevedore record in
 * pdaOfflineDispatchPlatformStevedore, and one row per picture path in pdaOfflineDispatchPicture.
 * Both tables are keyed by dispatchPlanId for reads and deletes. Single rows are addressed by
 * their Id column when upload results are written back: the upload state for the stevedore record,
 * and the state and URL for pictures. Both save methods wrap their inserts in a transaction.
 * Errors are logged and returned as false, null or an empty list.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.center.OfflineDispatchFileUpload;
import com.valretro.pdaunity.model.center.OfflineDispatchPlanModel;
import com.valretro.pdaunity.model.req.OfflineUploadImageModel;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaOfflineDispatchPictureDB {

    public static boolean saveOfflinePlatformStevedore(OfflineDispatchPlanModel planModel, OfflineDispatchFileUpload platformModel)
    {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try{
            db.beginTransaction();
            // The operator list is stored as a JSON string, or as SQL NULL when absent;
            // queryOfflineDispatchPlatformStevedore parses it back with JsonUtils.toList.
            String operateManList = platformModel.getOperateManList() == null?null:JsonUtils.toJson(platformModel.getOperateManList());

            String sqlPart01 = " insert into pdaOfflineDispatchPlatformStevedore (dispatchPlanId,operateNodeCode,operateNodeName,platform," +
                    "operateManList,businessType,scanType,userCode,userName) values(?,?,?,?,?,?,?,?,?)";
            // Plan id, user code and user name come from planModel; node, platform, operators,
            // business type and scan type come from platformModel. uploadState is not written
            // here.
            db.execSQL(sqlPart01,new Object[]{planModel.getPlanId(),platformModel.getOperateNodeCode(),platformModel.getOperateNodeName(),
                    platformModel.getPlatform(),operateManList,platformModel.getBusinessType(),platformModel.getScanType(),planModel.getUserCode(),planModel.getUserName()});
            db.setTransactionSuccessful();
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }

    //查询离线调度月台装卸员月台
    public static OfflineDispatchFileUpload queryOfflineDispatchPlatformStevedore(String planId)
    {
        OfflineDispatchFileUpload item = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // planId is bound as a string. Each row for the plan overwrites item, so after several
            // saves for one plan the last row returned wins. null means no row matched or the read
            // failed.
            cursor = db.rawQuery("select Id,dispatchPlanId,platform,operateManList,businessType,scanType,operateNodeCode,operateNodeName,userCode,userName,uploadState from pdaOfflineDispatchPlatformStevedore where dispatchPlanId = ? ",new String[]{planId});
            while (cursor.moveToNext())
            {
                int id  = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                int dispatchPlanId  = cursor.getInt(cursor.getColumnIndexOrThrow("dispatchPlanId"));
                String platform  = cursor.getString(cursor.getColumnIndexOrThrow("platform"));
                String operateManList = cursor.getString(cursor.getColumnIndexOrThrow("operateManList"));
                String businessType = cursor.getString(cursor.getColumnIndexOrThrow("businessType"));
                int scanType = cursor.getInt(cursor.getColumnIndexOrThrow("scanType"));
                int UploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                String operateNodeCode  = cursor.getString(cursor.getColumnIndexOrThrow("operateNodeCode"));
                String operateNodeName  = cursor.getString(cursor.getColumnIndexOrThrow("operateNodeName"));
                String userCode  = cursor.getString(cursor.getColumnIndexOrThrow("userCode"));
                String userName  = cursor.getString(cursor.getColumnIndexOrThrow("userName"));

                item = new OfflineDispatchFileUpload();
                item.setId(id);
                item.setPlanId(dispatchPlanId);
                item.setPlatform(platform);
                item.setBusinessType(businessType);
                item.setScanType(scanType);
                item.setOperateNodeCode(operateNodeCode);
                // A null or empty stored value skips parsing and leaves the model's operator list
                // unset.
                if(!TextUtils.isEmpty(operateManList))
                {
                    item.setOperateManList(JsonUtils.toList(operateManList,String.class));
                }
                item.setUploadState(UploadState);
                item.setOperateNodeName(operateNodeName);
                item.setUserCode(userCode);
                item.setUserName(userName);
            }
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    //修改离线调度月台装卸员月台表的信息
    public static boolean updateOfflineDispatchPlatformStevedore(int Id, int uploadState)
    {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try{
            // The where clause's id refers to the Id column, because SQLite column names are
            // case-insensitive. Both values are bound as strings, and no transaction is used.
            String sql = "update pdaOfflineDispatchPlatformStevedore set uploadState=? where id = ?";
            db.execSQL(sql,new String[]{String.valueOf(uploadState),String.valueOf(Id)});
            return true;
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    //删除计划相关的月台装卸员记录
    public static boolean deleteOfflineDispatchPlatformStevedoreByPlanId(int planId)
    {
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // Plan data sits in two tables, so clearing a plan takes both this call and
            // deleteOfflineDispatchPictureByPlanId. Deleting zero rows still returns true.
            db.execSQL("delete from pdaOfflineDispatchPlatformStevedore where dispatchPlanId = ?",new Object[]{planId});
            return true;
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    //删除 表pdaOfflineDispatchPicture 中相关的记录
    public static boolean deleteOfflineDispatchPictureByPlanId(int planId)
    {
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("delete from pdaOfflineDispatchPicture where dispatchPlanId = ?",new Object[]{planId});
            return true;
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    //保存离线方案的照片地址
    public static boolean saveOfflineDispatchPicture(OfflineDispatchPlanModel planModel, OfflineDispatchFileUpload pictureModel,List<String> picturePaths, int type)
    {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try{
            // One row is written per path inside a single transaction. If any insert fails,
            // nothing is committed and false is returned; an empty path list commits nothing and
            // returns true.
            db.beginTransaction();
            for(String item : picturePaths)
            {
                String sqlPart01 = " insert into pdaOfflineDispatchPicture(dispatchPlanId,operateNodeCode,createUserCode,taskStatus," +
                        "picturePath ,pictureType,scanType) values(?,?,?,?,?,?,?)";
                // Every row shares the plan id, node code, task status, scan type and user code.
                // The user code is taken from pictureModel, not planModel as in
                // saveOfflinePlatformStevedore. Only the path differs, and type is stored as
                // pictureType.
                db.execSQL(sqlPart01,new Object[]{planModel.getPlanId(),pictureModel.getOperateNodeCode(),pictureModel.getUserCode(),pictureModel.getTaskStatus(),
                        item,type,pictureModel.getScanType()});
            }
            db.setTransactionSuccessful();
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }

    //查询离线调度的图片
    public static List<OfflineUploadImageModel> queryOfflineDispatchPictureByPlanId(int planId)
    {
        List<OfflineUploadImageModel> list = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // pictureUrl is copied into the model's fileId. No match gives an empty list; if
            // reading fails partway, the rows already added are still returned.
            cursor = db.rawQuery("select Id,picturePath,pictureUrl,uploadState,pictureType from pdaOfflineDispatchPicture where dispatchPlanId = ? ",new String[]{String.valueOf(planId)});
            while (cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("Id"));
                String picturePath = cursor.getString(cursor.getColumnIndexOrThrow("picturePath"));
                String pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("pictureUrl"));
                int uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("uploadState"));
                int pictureType = cursor.getInt(cursor.getColumnIndexOrThrow("pictureType"));
                OfflineUploadImageModel item = new OfflineUploadImageModel();
                item.setId(id);
                item.setFilePath(picturePath);
                item.setFileId(pictureUrl);
                item.setUploadState(uploadState);
                item.setPictureType(pictureType);
                list.add(item);
            }
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    //根据某个ID，修改上传state和URL
    public static boolean updateOfflineDispatchPictureUploadStateById(String Id,String uploadState,String pictureUrl)
    {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        try{
            List<String> params = new ArrayList<>();
            // Only non-empty arguments become assignments. With uploadState "1" and pictureUrl
            // "u", the statement is "update pdaOfflineDispatchPicture set uploadState=?
            // ,pictureUrl=? where id = ? " with params ["1","u",Id]. With only a URL it becomes
            // "set pictureUrl=? where id = ?".
            StringBuffer updateSql = new StringBuffer();
            updateSql.append("update pdaOfflineDispatchPicture set ");
            if(!TextUtils.isEmpty(uploadState))
            {
                updateSql.append("uploadState=? ");
                params.add(uploadState);
            }
            if(!TextUtils.isEmpty(pictureUrl))
            {
                if(params.size() > 0)
                {
                    updateSql.append(",");
                }
                updateSql.append("pictureUrl=? ");
                params.add(pictureUrl);
            }
            // If both uploadState and pictureUrl are empty, the SET clause has no assignment.
            // execSQL then throws and the catch returns false.
            updateSql.append("where id = ? ");
            params.add(Id);
            // The params list already holds the values in placeholder order, so toArray keeps each
            // value bound to its own ? in the statement.
            String[] temp = new String[params.size()];
            params.toArray(temp);
            db.execSQL(updateSql.toString(),temp);
            return true;
        }catch (Exception e)
        {
            Log.i("PdaOfflineDispatchPictureDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }
}
