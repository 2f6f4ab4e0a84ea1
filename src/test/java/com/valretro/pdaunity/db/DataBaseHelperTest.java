/*
 * Checks the database the app opens before downloading data: PdaApplication's SQLite database must
 * report schema version 18 and contain every table named in TABLES.
 */
package com.valretro.pdaunity.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.base.PdaApplication;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The base of the data download: the app's database at its schema version. */
public class DataBaseHelperTest extends AppTestBase {

    /** Every table that the db/dbhelper classes read or write. */
    private static final String[] TABLES = {
            "pdaSite", "pdaAllSite", "pdaCentreStation", "pdaLinitSite", "pdaEmployee", "pdaDicData",
            "pdaMaterialType", "pdaPlatform", "pdaProblem", "pdaScanData", "keepStayData",
            "pdaDepotTransferScanData", "pdaScanDispatch", "pdaDispatchTaskPlan", "pdaDispatchWaybillPlan",
            "pdaHandoverPlan", "pdaHandoverPlanWaybill", "pdaHandoverScanData", "pdaOfflineDispatchPlan",
            "pdaOfflineDispatchPicture", "pdaOfflineDispatchPlatformStevedore", "pdaOfflineScanData",
            "pdaTaskDispatchMaterialScan", "pdaTaskDispatchPlan", "pdaTaskDispatchPlanWaybill",
            "pdaTaskDispatchScan", "pdaTaskTakeRemark", "pdaTray"};

    @Test
    public void databaseOpensAtVersion18WithEveryTable() {
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        // Any change to the database's schema version must be matched here.
        assertEquals(18, db.getVersion());
        Set<String> tables = new HashSet<>();
        // sqlite_master lists the schema's objects, and filtering on type 'table' leaves out
        // indexes and views. Try-with-resources closes the cursor even if reading fails.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // Only presence is checked, so extra tables do not fail the test. The failure message
        // names the first missing table.
        for (String table : TABLES) {
            assertTrue("missing table " + table, tables.contains(table));
        }
    }
}
