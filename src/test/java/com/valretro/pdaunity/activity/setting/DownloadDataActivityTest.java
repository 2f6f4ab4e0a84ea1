/*
 * Checks the data-download screen opened from the personal centre. One test clears the local
 * tables, changes the server's JSON state, selects every item and downloads. It waits for the
 * download button to become enabled again as the sign the run ended, then compares local SQLite
 * row counts with the server's lists. The other test checks only the platform item after removing
 * the org's site, and expects a failure toast naming that item with no completion toast.
 */
package com.valretro.pdaunity.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.setting.DownloadDataItemModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 资料下载 on the 个人中心 tab: each checked item fills its table from the stand-in. */
public class DownloadDataActivityTest extends AppTestBase {

    /**
     * The local tables the select-all download fills. Emptying them first means every row counted
     * afterwards came from this download.
     */
    private static final String[] TABLES = {"pdaSite", "pdaAllSite", "pdaEmployee", "pdaDicData", "pdaMaterialType",
            "pdaPlatform", "pdaOfflineDispatchPlan"};

    @Test
    public void checkedItemsAreDownloadedIntoTheirTables() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        DownloadDataActivity screen = open(menu);
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        for (String table : TABLES) {
            // A null where clause deletes every row of the table.
            db.delete(table, null, null);
        }
        // the server has changed since the login
        JsonObject balcony = new JsonObject();
        balcony.addProperty("orgCode", "S001");
        balcony.addProperty("balconyNo", "A03");
        balcony.addProperty("vehicleModeCode", "VM42");
        // This platform is added after login, so finding it locally proves the download reads the
        // server's current data.
        BackendServer.state().list("balconies").add(balcony);

        // 全选
        ((CheckBox) screen.findViewById(R.id.activity_download_data_check)).performClick();
        screen.findViewById(R.id.activity_download_data_download_btn).performClick();
        // The button is disabled while the download runs, so its return to enabled is the
        // completion signal.
        waitFor("the download", () -> screen.findViewById(R.id.activity_download_data_download_btn).isEnabled());
        assertEquals("数据下载完成", ShadowToast.getTextOfLatestToast());

        // 网点: the org's routes both ways, and every open site of the six kinds
        assertEquals(6, count("pdaSite", null));
        assertEquals(5, count("pdaAllSite", null));
        assertEquals(BackendServer.state().where("employees", "orgCode", "S001").size(), count("pdaEmployee", null));
        for (String dicCode : new String[]{"WarehouseRetentiontReason", "warnSignType", "billRule", "billSubRule",
                "billHdRule", "ORDER_WAYBIILL", "NO_HEAD_GOODS_PACKING", "NO_HEAD_PACKAGING_COLOR"}) {
            // Each dictionary code is counted on its own, with the code as the assertion message
            // so a failure names it.
            assertEquals(dicCode, serverDicts(dicCode), count("pdaDicData", dicCode));
        }
        assertEquals(BackendServer.state().list("materialTypes").size(), count("pdaMaterialType", null));
        // Compared against the balconies of S001, which now include A03 added above.
        assertEquals(BackendServer.state().where("balconies", "orgCode", "S001").size(), count("pdaPlatform", null));
        // the org's offline dispatch plans
        assertTrue(count("pdaOfflineDispatchPlan", null) > 0);
    }

    @Test
    public void failedItemsAreNamed() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        DownloadDataActivity screen = open(menu);
        // the org's site is gone on the server: its platforms cannot be had
        JsonArray sites = BackendServer.state().list("sites");
        // Removing S001's site from the server is what makes the platform download fail.
        sites.remove(BackendServer.state().find("sites", "orgCode", "S001"));
        // Only the platform item is checked, so the failure toast names just that item.
        tapItem(screen, "月台号");
        screen.findViewById(R.id.activity_download_data_download_btn).performClick();
        waitFor("the download", () -> screen.findViewById(R.id.activity_download_data_download_btn).isEnabled());
        assertEquals("月台信息下载失败", ShadowToast.getTextOfLatestToast());
        // showedToast searches every toast shown, not only the latest, so the completion message
        // never appeared at any point.
        assertFalse(ShadowToast.showedToast("数据下载完成"));
    }

    private DownloadDataActivity open(MenuFragmentActivity menu) {
        PersonalCentre.tap(menu, R.id.activity_personal_center_list_data_download);
        return startNext(menu, DownloadDataActivity.class);
    }

    private static void tapItem(DownloadDataActivity screen, String title) {
        ListView list = screen.findViewById(R.id.activity_download_data_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by model title, so their order does not matter. A missing title
            // fails with that name.
            if (title.equals(((DownloadDataItemModel) list.getAdapter().getItem(i)).getTitle())) {
                PersonalCentre.tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no download item " + title);
    }

    /**
     * Counts server dictionaries with this code by scanning the whole list. Every entry must have
     * a string dicCode, or getAsString throws.
     */
    private static int serverDicts(String dicCode) {
        int n = 0;
        for (JsonElement e : BackendServer.state().list("dicts")) {
            if (dicCode.equals(e.getAsJsonObject().get("dicCode").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static int count(String table, String dicCode) {
        // The table name is joined into the SQL from the test's own constants, while dicCode is
        // bound as a parameter. A null dicCode counts the whole table.
        String sql = "select count(*) from " + table + (dicCode == null ? "" : " where dicCode = ?");
        try (Cursor c = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(sql, dicCode == null ? null : new String[]{dicCode})) {
            // count(*) always returns exactly one row, so the result of moveToFirst is not
            // checked.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
