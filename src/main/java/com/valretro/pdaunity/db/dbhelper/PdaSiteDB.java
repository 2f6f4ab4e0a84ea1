/*
 * Static helpers keep three local SQLite tables of organisation sites (pdaSite, pdaCentreStation,
 * pdaAllSite) filled from server lists and search them. Insert methods write a whole list inside
 * one transaction and report success as a boolean, delete methods each empty one table, and query
 * methods return PdaSite objects holding only a code and a name. Every method gets the same
 * database handle from PdaApplication and catches its own exceptions, logging them instead of
 * throwing, so callers see false, an empty or partial list, or null. pdaAllSite is filled by two
 * inserters that write different column sets, and this decides which queries can find a given row.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.remote.AuthTenantOrganize;
import com.valretro.pdaunity.model.remote.PdaAllSite;
import com.valretro.pdaunity.model.remote.PdaSite;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaSiteDB {

    /**
     * 将server数据插入到sqlite
     */
    public static boolean insertPdaSite(List<PdaSite> list) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls back the rows already inserted, so the table
        // gets all of the list or none of it.
        db.beginTransaction();
        try {
            for (PdaSite site : list) {
                // Only orgCode, orgName and flag are written; orgPinyin, which the pdaSite
                // searches below also match on, is not set by this insert.
                db.execSQL(" insert into pdaSite(orgCode,orgName,flag) values(?,?,?)"
                        , new Object[]{site.getOrgCode(), site.getOrgName(), site.getFlag()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            // The finally block still runs after this return and ends the transaction without
            // marking it successful.
            return false;
        } finally {
            db.endTransaction();
        }
        // A null list throws inside the try and so returns false; an empty list writes nothing and
        // returns true.
        return true;
    }
    /**
     * Uses the same all-or-nothing transaction as insertPdaSite, filling pdaCentreStation; the
     * entity's orgType is stored in the twoType column.
     */
    public static boolean insertPdaCentreSite(List<AuthTenantOrganize> list) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        db.beginTransaction();
        try {
            for (AuthTenantOrganize entity : list) {
                db.execSQL(" insert into pdaCentreStation(orgCode,orgName,twoType) values(?,?,?)"
                        , new Object[]{entity.getOrgCode(), entity.getOrgName(), entity.getOrgType()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * Fills pdaAllSite with orgPinyin and twoType but gives no flag, so queryAllSiteByKey finds
     * these rows while the flag-filtered queries match them only through a flag value this insert
     * does not supply.
     */
    public static boolean insertAllSite(List<PdaSite> list) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        db.beginTransaction();
        try {
            for (PdaSite site : list) {
                db.execSQL(" insert into pdaAllSite(orgCode,orgName,orgPinyin,twoType) values(?,?,?,?)"
                        , new Object[]{site.getOrgCode(), site.getOrgName(), site.getSitePinYin(), site.getTwoType()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Fills pdaAllSite in the other shape: orgType goes into flag and orgNature into twoType,
     * while orgPinyin is not written, so these rows can be found by code or name but not by
     * pinyin.
     */
    public static boolean insertPdaAllSite(List<PdaAllSite> list) {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        db.beginTransaction();
        try {
            for (PdaAllSite site : list) {
                db.execSQL(" insert into pdaAllSite(orgCode,orgName,flag,twoType) values(?,?,?,?)"
                        , new Object[]{site.getOrgCode(), site.getOrgName(), site.getOrgType(), site.getOrgNature()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Empties pdaSite outright, outside any transaction; it returns false only if the statement
     * throws.
     */
    public static boolean delete(){
        try {
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(" delete  from pdaSite ");
        }catch (Exception e){
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * Empties pdaCentreStation, with the same error handling as delete.
     */
    public static boolean deleteCentre(){
        try {
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(" delete  from pdaCentreStation");
        }catch (Exception e){
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * Empties pdaAllSite, which holds the rows of both pdaAllSite inserters.
     */
    public static boolean deleteAllSite(){
        try {
            PdaApplication.getInstance().getSQLiteDatabase().execSQL(" delete from pdaAllSite");
        }catch (Exception e){
            Log.e(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * Finds pdaSite rows with the given flag whose code, name or pinyin contains key, and returns
     * the distinct code-name pairs.
     */
    public static List<PdaSite> queryByType2Key(int firstType, String key) {
        List<PdaSite> entities = new ArrayList<>();
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {

            // Wrapping key in % gives a substring match: key "12" becomes "%12%" and matches code
            // "A1203". An empty key matches every non-null value, a null key becomes the text
            // "%null%", and any % or _ in key acts as a wildcard.
            String params = "%" + key + "%";
            // firstType is bound as text, so 2 is sent as "2". DISTINCT applies to the code-name
            // pair, so one code stored under two names yields two results.
            cursor = db.rawQuery(" select DISTINCT orgCode,orgName from pdaSite where flag = ? and ( orgCode like ? or orgName like ? or orgPinyin like ?)"
                    , new String[]{firstType + "", params, params, params});
            while (cursor.moveToNext()) {
                String orgCode = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                // Rows missing a code or a name are dropped rather than returned half filled.
                if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(orgCode)) {
                    continue;
                }
                PdaSite entity = new PdaSite();
                entity.setOrgCode(orgCode);
                entity.setOrgName(orgName);
                entities.add(entity);
            }
        } catch (Exception e) {
            // Errors are logged at info level, and any rows read before the failure are still
            // returned.
            Log.i(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Runs the same pdaSite search as queryByType2Key and merges in pdaAllSite rows whose flag is
     * one of the FB/JPZ codes; the pdaAllSite half ignores firstType.
     */
    public static List<PdaSite> queryByType2KeyUnion(int firstType, String key) {
        List<PdaSite> entities = new ArrayList<>();
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {

            String params = "%" + key + "%";
            // UNION removes pairs found in both tables. The seven bound values fill the
            // placeholders in order: firstType, then three patterns for pdaSite, then three for
            // pdaAllSite.
            cursor = db.rawQuery(" select DISTINCT orgCode,orgName from pdaSite where flag = ? and ( orgCode like ? or orgName like ? or orgPinyin like ?)" +
                            " union " +
                            " select DISTINCT orgCode,orgName from pdaAllSite where flag in ('FIR_FB','SEC_FB','JPZ') and (orgCode like ? or orgName like ? or orgPinyin like ? )"
                    , new String[]{firstType + "", params, params, params, params, params, params});
            while (cursor.moveToNext()) {
                String orgCode = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(orgCode)) {
                    continue;
                }
                PdaSite entity = new PdaSite();
                entity.setOrgCode(orgCode);
                entity.setOrgName(orgName);
                entities.add(entity);
            }
        } catch (Exception e) {
            Log.i(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }


    /**
     * Looks up one pdaSite entry by its exact code.
     */
    public static PdaSite queryBySiteOrgCode(String orgCode) {
        PdaSite entity = null;
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(" select DISTINCT orgCode,orgName from pdaSite where  orgCode = ?"
                    , new String[]{orgCode});
            // Each valid row overwrites entity, so if the code appears with several names, the
            // last row read wins; if no row is valid or an error occurs, the result is null.
            while (cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(code)) {
                    continue;
                }
                entity = new PdaSite();
                entity.setOrgCode(code);
                entity.setOrgName(orgName);
            }
        } catch (Exception e) {
            Log.i(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * Searches all of pdaAllSite whatever its flag, using the same substring pattern as the
     * searches above.
     */
    public static List<PdaSite> queryAllSiteByKey(String key) {
        List<PdaSite> entities = new ArrayList<>();
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {

            String params = "%" + key + "%";
            // No other condition sits beside the ORs here, so they need no parentheses; the
            // flag-filtered queries wrap them so that the flag test applies to all three.
            cursor = db.rawQuery(" select DISTINCT orgCode,orgName from pdaAllSite  where orgCode like ? or orgName like ? or orgPinyin like ?"
                    , new String[]{params, params, params});
            while (cursor.moveToNext()) {
                String orgCode = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(orgCode)) {
                    continue;
                }
                PdaSite entity = new PdaSite();
                entity.setOrgCode(orgCode);
                entity.setOrgName(orgName);
                entities.add(entity);
            }
        } catch (Exception e) {
            Log.i(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * Exact-code lookup in pdaAllSite. Without DISTINCT, duplicate rows are read too, but only the
     * last valid one is kept, and null is returned when none is valid.
     */
    public static PdaSite queryAllSiteByOrgCode(String orgCode) {
        PdaSite entity = null;
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(" select orgCode,orgName from pdaAllSite where  orgCode = ?"
                    , new String[]{orgCode});
            while (cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(code)) {
                    continue;
                }
                entity = new PdaSite();
                entity.setOrgCode(code);
                entity.setOrgName(orgName);
            }
        } catch (Exception e) {
            Log.i(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    public static List<PdaSite> queryAllSiteByKey2Type(int type, String key) {
        List<PdaSite> entities = new ArrayList<>();
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        Cursor cursor = null;
        // A type of 3 selects the FIR_SITE and SEC_SITE flags; any other value, such as 1 or 0,
        // selects FIR_FB, SEC_FB and JPZ.
        String sql = type == 3 ? " select DISTINCT orgCode,orgName from pdaAllSite where flag in ('FIR_SITE','SEC_SITE') and (orgCode like ? or orgName like ? or orgPinyin like ? )"
                :  " select DISTINCT orgCode,orgName from pdaAllSite where flag in ('FIR_FB','SEC_FB','JPZ') and (orgCode like ? or orgName like ? or orgPinyin like ? )";
        try {

            String params = "%" + key + "%";
            cursor = db.rawQuery(sql
                    , new String[]{params, params, params});
            while (cursor.moveToNext()) {
                String orgCode = cursor.getString(cursor.getColumnIndex("orgCode"));
                String orgName = cursor.getString(cursor.getColumnIndex("orgName"));
                if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(orgCode)) {
                    continue;
                }
                PdaSite entity = new PdaSite();
                entity.setOrgCode(orgCode);
                entity.setOrgName(orgName);
                entities.add(entity);
            }
        } catch (Exception e) {
            Log.i(PdaSiteDB.class.getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

}
