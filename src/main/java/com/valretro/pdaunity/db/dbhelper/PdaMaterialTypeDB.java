/*
 * Keeps a local copy of material type dictionary entries in the pdaMaterialType table, supporting
 * a full delete, a batch insert, a full read and a lookup by code prefix. Each method takes the
 * shared database from PdaApplication and works on it directly, with no state held in the class.
 * MaterialDict's name is written to, and read back from, the value column. Errors raised inside
 * the try blocks are logged and returned as false, an empty list or null rather than thrown.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaMaterialTypeDB {
    //删除物料类型明细
    public static boolean deletePdaMaterialType()
    {
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // With no WHERE clause every row is removed, which empties the table before a reload
            // through insertMaterialTypeData; any exception gives false.
            db.execSQL("delete  from pdaMaterialType");
            return true;
        }catch (Exception e)
        {
            Log.e("PdaMaterialTypeDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    //添加物料类型明细
    public static boolean insertMaterialTypeData(List<MaterialDict> list)
    {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        // All inserts share one transaction. setTransactionSuccessful is reached only after every
        // row is written, so a failure on any item makes endTransaction roll back the whole batch
        // and the method return false. An empty list commits nothing and returns true; a null list
        // throws inside the try and returns false.
        db.beginTransaction();
        try{
            for(MaterialDict item : list)
            {
                String sql = "insert into pdaMaterialType(materialId,code,value,isMerge) values(?,?,?,?)";
                db.execSQL(sql,new Object[]{item.getId(),item.getCode(),item.getName(),item.getIsMerge()});
            }
            db.setTransactionSuccessful();
        }catch (Exception e)
        {
            Log.e("PdaMaterialTypeDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }

    public static List<MaterialDict> queryMaterialType()
    {
        List<MaterialDict> list = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // No rows give an empty list; if reading fails partway, the rows already mapped remain
            // in the returned list.
            cursor = db.rawQuery("select materialId,code,value,isMerge from pdaMaterialType",new String[]{});
            while (cursor.moveToNext())
            {
                int materialId = cursor.getInt(cursor.getColumnIndexOrThrow("materialId"));
                String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                // getString returns isMerge as text whatever value type was stored in the column.
                String isMerge = cursor.getString(cursor.getColumnIndexOrThrow("isMerge"));

                MaterialDict materialTypeItem = new MaterialDict();
                materialTypeItem.setId(materialId);
                materialTypeItem.setCode(code);
                materialTypeItem.setName(value);
                materialTypeItem.setIsMerge(isMerge);
                list.add(materialTypeItem);
            }
        }catch (Exception e)
        {
            Log.i("PdaMaterialTypeDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    //按编码前缀查询，多条匹配时返回最后一条
    public static MaterialDict queryMaterialTypeByCode(String code)
    {
        MaterialDict materialTypeItem = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String sql = "select materialId,code,value,isMerge from pdaMaterialType where code like ?";
            // The appended % makes this a prefix match: code "AB" matches "AB" and "AB01". Any %
            // or _ inside code also acts as a wildcard, SQLite's LIKE ignores ASCII case by
            // default, and a null code becomes the pattern "null%".
            cursor = db.rawQuery(sql,new String[]{code + "%"});
            while (cursor.moveToNext())
            {
                int materialId = cursor.getInt(cursor.getColumnIndexOrThrow("materialId"));
                String value1 = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                String isMerge = cursor.getString(cursor.getColumnIndexOrThrow("isMerge"));

                // Each matching row replaces the previous object. null comes back when no row
                // matches or the query fails.
                materialTypeItem = new MaterialDict();
                materialTypeItem.setId(materialId);
                materialTypeItem.setCode(value1);
                materialTypeItem.setName(value);
                materialTypeItem.setIsMerge(isMerge);

            }
        }catch (Exception e)
        {
            Log.i("PdaMaterialTypeDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return materialTypeItem;
    }
}
