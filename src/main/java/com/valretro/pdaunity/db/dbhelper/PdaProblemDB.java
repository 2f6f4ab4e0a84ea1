/*
 * Maintains the local pdaProblem table on the application's shared SQLiteDatabase. Rows are
 * written one at a time with insertDate or in one transaction with insertAll, and cleared with
 * deleteProblems. selectBySiteType reads rows with RdStatus 1, filtered by ProblemTypeBelong.
 * selectListIsHave checks sqlite_master for a table whose definition mentions a given column name.
 * insertDate and deleteProblems are static synchronized, so they lock the class object and never
 * run at the same time as each other; the other methods take no lock.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.remote.PdaProblem;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaProblemDB {
    public static synchronized boolean insertDate(PdaProblem pdaProblem){
        try{
            String sql="insert into pdaProblem(ProblemId,ProblemCode,ProblemName,ProblemPinyin,ParentProblemCode,RdStatus,IsUploadAnnex,ProblemTypeBelong) values(?,?,?,?,?,?,?,?)";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,new Object[]{pdaProblem.getProblemId(),pdaProblem.getProblemCode(),pdaProblem.getProblemName(),
                    pdaProblem.getProblemPinYin(),pdaProblem.getParentProblemCode(),pdaProblem.getRdStatus(),pdaProblem.getIsUploadAnnex(),pdaProblem.getProblemTypeBelong()});
            return true;
        }catch (Exception e){
            Log.i("PdaProblemDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return false;
    }
    /**
     * beginTransaction runs before the try, so every path through the try reaches endTransaction;
     * a failed insert skips setTransactionSuccessful, which rolls back the whole list and returns
     * false.
     */
    public static boolean insertAll(List<PdaProblem> problems) {
        SQLiteDatabase db=PdaApplication.getInstance().getSQLiteDatabase();
        db.beginTransaction();
        try {
            for(PdaProblem pdaProblem:problems){
                String sql="insert into pdaProblem(ProblemId,ProblemCode,ProblemName,ProblemPinyin,ParentProblemCode,RdStatus,IsUploadAnnex,ProblemTypeBelong) values(?,?,?,?,?,?,?,?)";
                db.execSQL(sql,new Object[]{pdaProblem.getProblemId(),pdaProblem.getProblemCode(),pdaProblem.getProblemName(),
                        pdaProblem.getProblemPinYin(),pdaProblem.getParentProblemCode(),pdaProblem.getRdStatus(),pdaProblem.getIsUploadAnnex(),pdaProblem.getProblemTypeBelong()});
            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            Log.e("PdaSiteDB."+ Thread.currentThread().getStackTrace()[2].getMethodName()+":" + e);
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    public static synchronized boolean deleteProblems() {
        try{
            String sql = "delete from pdaProblem";
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(sql,new String[]{});
            return true;
        }catch (Exception e){
            Log.i("PdaProblemDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }
        return false;
    }
    public static List<PdaProblem> selectBySiteType(int siteTypeCode){
        List<PdaProblem> problems = new ArrayList();
        String sql="";
        // Code 1 selects ProblemTypeBelong 1 or 3, code 2 selects 2 or 3, and code 4 selects 4 or
        // 5; any other code leaves the statement empty.
        if(siteTypeCode == 1) {
            sql = "select ProblemId,ProblemName,IsUploadAnnex from pdaProblem where RdStatus=1 and (ProblemTypeBelong=1 or ProblemTypeBelong=3)";
        } else if(siteTypeCode == 2) {
            sql = "select ProblemId,ProblemName,IsUploadAnnex from pdaProblem where RdStatus=1 and (ProblemTypeBelong=2 or ProblemTypeBelong=3)";
        } else if(siteTypeCode == 4) {
            sql = "select ProblemId,ProblemName,IsUploadAnnex from pdaProblem where RdStatus=1 and (ProblemTypeBelong=4 or ProblemTypeBelong=5)";
        }
        Cursor cursor = null;
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql,null);
            while(cursor.moveToNext()){
                PdaProblem pdaProblem=new PdaProblem();
                // Columns are read by position, matching the select order ProblemId, ProblemName,
                // IsUploadAnnex; only these three fields are set on each model.
                pdaProblem.setProblemId(cursor.getInt(0));
                pdaProblem.setProblemName(cursor.getString(1));
                pdaProblem.setIsUploadAnnex(cursor.getInt(2));
                problems.add(pdaProblem);
            }
        }catch (Exception e) {
            // The failure is logged, and any rows read before it are still returned.
            Log.i("PdaProblemDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return problems;
    }
    /**
     * True when sqlite_master has an entry named tableName of type table whose CREATE text
     * contains columnName. LIKE matches any substring, case-insensitively for ASCII, so "Id" also
     * matches a table that has only ProblemId.
     */
    public static boolean selectListIsHave(String tableName,String columnName) {
        Cursor cursor = null;
        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select type from sqlite_master where name = ? and sql like ?",
                    new String[]{String.valueOf(tableName),"%"+columnName+"%"});
            while (cursor.moveToNext()) {
                // The name can also belong to an index or trigger entry, so the type is checked
                // before returning true.
                if("table".equals(cursor.getString(0))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i("PdaProblemDB." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }
}
