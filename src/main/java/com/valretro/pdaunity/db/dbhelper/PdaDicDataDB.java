/*
 * Keeps dictionary entries in table pdaDicData, on the shared connection from PdaApplication.
 * deleteByCode clears one dictionary code, insertDicData writes a batch, and queryPdaDictByCode
 * reads back all entries of a code. Errors are logged and reported as false or as an empty list.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.remote.PdaDict;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaDicDataDB {

    /**
     * A null or empty code deletes every row in the table rather than none.
     */
    public static boolean deleteByCode(String code) {
        try {
            if (code == null || code.length() == 0) {
                PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete  from pdaDicData ");
            } else {
                PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete  from pdaDicData where dicCode=?", new Object[]{code});
            }
            return true;
        } catch (Exception e) {
            Log.e("PdaSiteDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    public static boolean insertDicData(List<PdaDict> pdaDictList) {
        SQLiteDatabase sqLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        // All inserts share one transaction, so either the whole list is stored or none of it is.
        sqLiteDatabase.beginTransaction();
        try {
            for (PdaDict dict :
                    pdaDictList) {
                sqLiteDatabase.execSQL("insert into pdaDicData(dicId,dicCode,dicKey,value) values(?,?,?,?)",
                        new Object[]{dict.getId(), dict.getDicCode(), dict.getKey(), dict.getValue()});
            }
            // Marked successful only after every insert; an exception skips this, and
            // endTransaction then rolls the batch back. A null list throws inside the try and
            // returns false, while an empty list commits nothing and returns true.
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("PdaDicDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public static List<PdaDict> queryPdaDictByCode(String dictCode) {
        List<PdaDict> dictList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String codeSql = "select dicCode,value,dicKey,dicId from pdaDicData where dicCode=?";
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(codeSql, new String[]{dictCode});

            while (cursor.moveToNext()) {
                String dicCode = cursor.getString(cursor.getColumnIndex("dicCode"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                String key = cursor.getString(cursor.getColumnIndex("dicKey"));
                // dicId is read back as an int.
                int dicId = cursor.getInt(cursor.getColumnIndex("dicId"));
                PdaDict pdaDict = new PdaDict();
                pdaDict.setDicCode(dicCode);
                pdaDict.setDicId(dicId);
                pdaDict.setKey(key);
                pdaDict.setValue(value);
                dictList.add(pdaDict);
            }
        } catch (Exception e) {
            // Logged at info level; the caller gets whatever entries were collected before the
            // failure.
            Log.i("PdaDicDataDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dictList;
    }
}
