/*
 * Keeps a local pdaLinitSite table that links a site to other sites, each link tagged with a type,
 * and searches those linked sites by name or code through a join with pdaSite. All three methods
 * are static synchronized, so inserts, the full clear and searches run one at a time on the class
 * lock.
 */
package com.valretro.pdaunity.db.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.remote.PdaLinitSite;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PdaLinitSiteDB {


    /**
     * Adds one link row per call and returns false if the insert throws.
     */
    public static synchronized boolean insertDate(PdaLinitSite pdaLinitSite) {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            db.execSQL("insert into pdaLinitSite(SiteId,LinitType,LinitSiteId) values(?,?,?)",
                    new Object[]{
                            pdaLinitSite.getSiteId(),
                            pdaLinitSite.getLinitType(),
                            pdaLinitSite.getLinitSiteId()
                    });
        } catch (Exception e) {
            Log.i(PdaLinitSiteDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    /**
     * Removes every link row; the empty bind array matches the statement having no placeholders.
     */
    public static synchronized boolean deleteData() {
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            String sql = "delete from pdaLinitSite";
            db.execSQL(sql, new String[0]);
        } catch (Exception e) {
            Log.i(PdaLinitSiteDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
            return false;
        }
        return true;
    }

    public static synchronized List<PdaLinitSite> selectSite(String siteID, String siteName, int linitType)
    {
        List<PdaLinitSite> list = new ArrayList<>();
        // Joins each link of the given site and type to its target row in pdaSite, keeps targets
        // whose name or code contains the search text, removes duplicate targets with distinct,
        // and caps the result at 50 rows.
        String sql = "" +
                "select " +
                "distinct s.siteID," +
                "s.siteCode," +
                "s.orgName " +
                "from pdaLinitSite l,pdaSite s " +
                "where l.linitType=? " +
                "and l.linitSiteID=s.siteID " +
                "and l.siteID=? " +
                "and (s.sitename like ? or s.siteCode like ?) " +
                "limit 50";
        // Wraps the text for a substring match: "ab" becomes "%ab%", and an empty string becomes
        // "%%", which matches every name.
        String pattern = "%" + siteName + "%";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
            // linitType is bound as its decimal string, for example 2 becomes "2"; the same
            // pattern fills both the name and code placeholders.
            cursor = db.rawQuery(sql,new String[]{String.valueOf(linitType),siteID,pattern,pattern});
            while (cursor.moveToNext()) {
                PdaLinitSite linitSite = new PdaLinitSite();
                // Columns are read by position in select order (siteID, siteCode, orgName), so the
                // target's orgName becomes the returned site name.
                String linitSiteId = cursor.getString(0);
                String linitSiteCode = cursor.getString(1);
                String linitSiteName = cursor.getString(2);
                linitSite.setLinitSiteId(linitSiteId);
                linitSite.setLinitSiteCode(linitSiteCode);
                linitSite.setLinitSiteName(linitSiteName);
                list.add(linitSite);
            }
        } catch (Exception e) {
            Log.i(PdaLinitSiteDB.class.getSimpleName() + "." +
                    Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns an empty list when nothing matches or the query fails.
        return list;
    }

}
