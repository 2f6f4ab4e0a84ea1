/*
 * Keeps a local employee directory in the pdaEmployee table so the device can look people up. Rows
 * come from one of two list sources, each written in a single transaction. deleteEmployee clears
 * the whole table. queryEmployee runs a prefix search over name, mobile and pinyin, and
 * queryEmployeeByMobile looks up an exact mobile number. Nothing here removes duplicates on
 * insert, so a reload without deleteEmployee first adds the same people again.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.employee.EmployeeSSO;
import com.valretro.pdaunity.model.remote.PdaEmployee;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * pda 员工表
 *
 */

public class PdaEmployeeDB {

    /**
     * 保存 pda 员工
     */
    public static boolean insertData(List<PdaEmployee> pdaEmployees) {
        SQLiteDatabase mSQLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        // The whole list goes into one transaction, so a failure on any row rolls back all inserts
        // from this call.
        mSQLiteDatabase.beginTransaction();
        try {
            for (PdaEmployee pdaEmployee : pdaEmployees) {
                mSQLiteDatabase.execSQL("insert into pdaEmployee(name,userName,loginMobile,namePinYin,positionCode,positionName)" +
                                "values(?,?,?,?,?,?)",
                        new Object[]{pdaEmployee.getName(), pdaEmployee.getUserName(), pdaEmployee.getLoginMobile(),
                                pdaEmployee.getNamePinYin(), pdaEmployee.getPositionCode(), pdaEmployee.getPositionName()});
            }
            // Reached only if every insert succeeded, which makes endTransaction in the finally
            // block commit and not roll back; an empty list commits nothing and still returns
            // true.
            mSQLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.i(PdaEmployeeDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            // Always runs, so the transaction is closed on both the success and failure paths.
            mSQLiteDatabase.endTransaction();
        }

    }

    /**
     * 保存 员工
     */
    public static boolean insertEmployeeData(List<EmployeeSSO> employeeSSOs) {
        SQLiteDatabase mSQLiteDatabase = PdaApplication.getInstance().getSQLiteDatabase();
        mSQLiteDatabase.beginTransaction();
        try {
            for (EmployeeSSO employeeSSO : employeeSSOs) {
                // The mobile number is stored in both userName and loginMobile, so
                // queryEmployeeByMobile finds these rows by the same value.
                mSQLiteDatabase.execSQL("insert into pdaEmployee(name,userName,loginMobile,namePinYin,positionCode,positionName)" +
                                "values(?,?,?,?,?,?)",
                        new Object[]{employeeSSO.getEmployeeName(), employeeSSO.getMobile(), employeeSSO.getMobile(),
                                employeeSSO.getEmployeeNamePinyin(), employeeSSO.getPositionCode(), employeeSSO.getPositionName()});
            }
            mSQLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.i(PdaEmployeeDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            mSQLiteDatabase.endTransaction();
        }

    }

    /**
     * 删除 pda 员工 表
     */
    public static boolean deleteEmployee() {
        try {
            // Empties the table with no filter.
            PdaApplication.getInstance().getSQLiteDatabase().execSQL("delete from pdaEmployee", new String[]{});
            return true;
        } catch (Exception e) {
            Log.i(PdaEmployeeDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
    }

    /**
     * 查询员工
     */
    public static List<PdaEmployee> queryEmployee(String searchKey, String positionCode) {
        Cursor cursor = null;
        StringBuffer sb = new StringBuffer();
        List<String> params = new ArrayList<>();
        // 1=1 lets the optional positionCode clause start with "and"; DISTINCT collapses rows that
        // repeat because employees were inserted more than once.
        sb.append("select DISTINCT name,userName,loginMobile from pdaEmployee  where 1=1 ");
        if (!TextUtils.isEmpty(positionCode)) {
            sb.append(" and positionCode =?  ");
            // The positionCode parameter is added before the three LIKE parameters so its place
            // matches the order of the placeholders.
            params.add(positionCode);
        }
        sb.append("and ( name like ? or loginMobile like ? or namePinYin like ?)");
        List<PdaEmployee> pdaEmployees = new ArrayList<>();
        // Prefix match: searchKey "zh" becomes "zh%" and matches any name, mobile or pinyin that
        // starts with zh, while an empty searchKey becomes "%" and matches every non-null value.
        String content = searchKey + "%";
        params.add(content);
        params.add(content);
        params.add(content);
        String[] whereArgs = new String[params.size()];
        params.toArray(whereArgs);

        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sb.toString(), whereArgs);
            while (cursor.moveToNext()) {
                PdaEmployee pdaEmployee = new PdaEmployee();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String userName = cursor.getString(cursor.getColumnIndex("userName"));
                String loginMobile = cursor.getString(cursor.getColumnIndex("loginMobile"));
                pdaEmployee.setName(name);
                pdaEmployee.setUserName(userName);
                pdaEmployee.setLoginMobile(loginMobile);

                pdaEmployees.add(pdaEmployee);
            }
        } catch (Exception e) {
            Log.i(PdaEmployeeDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty list is returned on failure or when nothing matches.
        return pdaEmployees;
    }

    /**
     * 根据loginMobile 查询 用户名
     */
    public static PdaEmployee queryEmployeeByMobile(String loginMobile) {
        Cursor cursor = null;
        // Returned as null when no row has this mobile number or the query fails.
        PdaEmployee result = null;
        String sql = "select name,userName,loginMobile from pdaEmployee  where  loginMobile  = ?";

        try {
            cursor = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, new String[]{loginMobile});

            while (cursor.moveToNext()) {
                //employee-name，employee-loginMobile，employee-userName
                PdaEmployee pdaEmployee = new PdaEmployee();
                // Each matching row replaces result, so when several rows share a mobile number,
                // the last one read is returned.
                result = pdaEmployee;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String userName = cursor.getString(cursor.getColumnIndex("userName"));
                String mobile = cursor.getString(cursor.getColumnIndex("loginMobile"));
                pdaEmployee.setName(name);
                pdaEmployee.setUserName(userName);
                pdaEmployee.setLoginMobile(mobile);
            }
        } catch (Exception e) {
            Log.i(PdaEmployeeDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

}
