/*
 * Drives 到件扫描 with broadcast scans. Items sent to this site are counted and show their sending
 * site. A duplicate is refused locally, and unknown codes are refused with a toast. A waybill no
 * site sent here needs a forced confirmation. Upload clears the count and writes arrival records,
 * scanType 1300, to the backend. The second test then shows that the backend refuses an item
 * already arrived.
 */
package com.valretro.pdaunity.activity.arrive;

import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.dialogShown;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;

import org.junit.Test;

import java.util.List;

import server.BackendServer;

/** 到件扫描: sub-waybills, trays and materials sent here are arrived from their sending site, others only when forced. */
public class ArriveScanActivityNewTest extends AppTestBase {

    /**
     * The screen's running count of scanned items, compared as text.
     */
    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.activity_arrive_scan_show_num_tv)).getText().toString();
    }

    @Test
    public void arrivesATrayAndAMaterialFromTheSiteThatSentThem() {
        ArriveScanActivityNew screen = openJob("/pda/pdaArriveScan", ArriveScanActivityNew.class);
        // The label shows the site that sent the last scanned item.
        TextView previous = screen.findViewById(R.id.activity_arrive_scan_new_query_previous_station_tv);
        scan("TP10000001");
        waitFor("the tray sent by S003", () -> "1".equals(count(screen)));
        assertEquals("上海浦东网点", previous.getText().toString());
        // A material code counts alongside trays, so the count reaches 2.
        scan("ZAB001000002");
        waitFor("the material sent by S003", () -> "2".equals(count(screen)));
        scan("ZAB009000009");
        // An unknown material is not counted; the toast carries the scanned code.
        waitFor("the unknown material refused", () -> "暂无查询到ZAB009000009物资信息".equals(toast()));

        screen.findViewById(R.id.activity_arrive_scan_new_submit_btn).performClick();
        // Submit asks first; confirm both returns the question and answers it.
        assertEquals("是否确定提交扫描数据", confirm());
        waitFor("the upload", () -> "数据上传成功".equals(toast()));
        // A successful upload clears the scanned list.
        assertEquals("0", count(screen));
        for (String code : new String[]{"TP10000001", "ZAB001000002"}) {
            List<JsonObject> scans = BackendServer.state().where("scanRecords", "materialNo", code);
            // A code can hold several scan records, so the newest one is the arrival just
            // uploaded.
            JsonObject arrived = scans.get(scans.size() - 1);
            assertEquals(1300, arrived.get("scanType").getAsInt());
            assertEquals("S001", arrived.get("orgCode").getAsString());
            // The arrival records both sites: orgCode is this one, priorOrgCode the sender.
            assertEquals("S003", arrived.get("priorOrgCode").getAsString());
        }
    }

    @Test
    public void arrivesSubWaybillsSentHereAndAForcedOneThenUploads() {
        ArriveScanActivityNew screen = openJob("/pda/pdaArriveScan", ArriveScanActivityNew.class);
        scan("10000000001200020001");
        waitFor("the sub-waybill sent here", () -> "1".equals(count(screen)));
        assertEquals("上海浦东网点", ((TextView) screen.findViewById(R.id.activity_arrive_scan_new_query_previous_station_tv)).getText().toString());
        // No wait here, because a repeat within the current list is refused before any request.
        scan("10000000001200020001");
        assertEquals("此单已扫描，不可重复扫描", toast());

        // no site sent this one here: arrived only when the user forces it
        scan("10000000001300030001");
        // A waybill with no sending record here raises a question instead of a toast.
        waitFor("the force question", () -> dialogShown());
        assertEquals("上一站无发往本站的记录\n请确定是否强制到件？", confirm());
        // Confirming the question counts it, so the count goes from 1 to 2.
        assertEquals("2", count(screen));
        scan("10000000009900010001");
        waitFor("the unknown waybill refused", () -> "运单10000000009900010001不存在".equals(toast()));

        screen.findViewById(R.id.activity_arrive_scan_new_submit_btn).performClick();
        assertEquals("是否确定提交扫描数据", confirm());
        waitFor("the upload", () -> "数据上传成功".equals(toast()));
        assertEquals("0", count(screen));
        JsonObject arrived = BackendServer.state().find("scanRecords", "hewbNo", "10000000001300030001");
        assertEquals(1300, arrived.get("scanType").getAsInt());
        // A forced arrival still records a prior site, S003, even though no site sent it here.
        assertEquals("S003", arrived.get("priorOrgCode").getAsString());
        assertEquals("S001", arrived.get("orgCode").getAsString());

        // After upload the local list is empty, so only the backend can refuse this repeat.
        scan("10000000001200020001");
        waitFor("the arrived sub-waybill refused", () -> "10000000001200020001已在本网点到件，请勿重复到件".equals(toast()));
        // The refused code is not counted.
        assertEquals("0", count(screen));
    }
}
