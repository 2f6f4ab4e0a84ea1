/*
 * Checks SQLite's schema table for a table named tableName whose CREATE statement contains the
 * text sql.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.utils.tools.Log;

public class PdaSqliteMasterDB {

    public static boolean selectListIsHave(SQLiteDatabase db, String tableName, String sql) {
        boolean isHave = false;
        Cursor cursor = null;
        try {
            // sql becomes a %…% substring pattern, and a null tableName becomes the text "null".
            // Only a row of type "table" counts, and any error is logged and returns false.
            cursor = db.rawQuery("select type from sqlite_master where name = ? and sql like ?", new String[]{tableName + "", "%" + sql + "%"});
            while (cursor.moveToNext()) {
                if ("table".equals(cursor.getString(0))) {
                    isHave = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.i(PdaSqliteMasterDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHave;
    }
}
