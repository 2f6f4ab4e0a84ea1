/*
 * Drives 派件扫描 with a scanned sub-waybill and a waybill number typed and queried. Duplicates and
 * unknown waybills are refused. Submit is blocked until a courier is picked on
 * OperatingPersonnelActivity, whose result is handed back by hand. After upload, dispatch records
 * (scanType 1400) carry the courier and the site, and the backend refuses a repeat.
 */
package com.valretro.pdaunity.activity.disapatch;

import static com.valretro.pdaunity.activity.menu.ScanSteps.clickRow;
import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.startedForResult;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** 派件扫描: waybills scanned or typed, a courier of the site chosen, the dispatch uploaded. */
public class DispatchScanActivityTest extends AppTestBase {

    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.activity_dispatch_scan_show_num_tv)).getText().toString();
    }

    /**
     * A waybill can hold several scan records, so only its dispatch record, scanType 1400, is
     * returned, or null if it has none.
     */
    private static JsonObject dispatchOf(String no) {
        for (JsonObject rec : BackendServer.state().where("scanRecords", "hewbNo", no)) {
            if (rec.get("scanType").getAsInt() == 1400) {
                return rec;
            }
        }
        return null;
    }

    @Test
    public void dispatchesToTheChosenCourier() {
        DispatchScanActivity screen = openJob("/pda/pdaDispatchScan", DispatchScanActivity.class);
        scan("10000000001200020001");
        waitFor("the scanned sub-waybill", () -> "1".equals(count(screen)));
        ((EditText) screen.findViewById(R.id.activity_dispatch_scan_waybill_no_et)).setText("100000000013");
        screen.findViewById(R.id.activity_dispatch_scan_query_btn).performClick();
        waitFor("the typed waybill", () -> "2".equals(count(screen)));
        scan("10000000001200020001");
        // Refused at once, without a request, because it is already in the list.
        assertEquals("此单已扫描，不可重复扫描", toast());
        scan("10000000009900010001");
        waitFor("the unknown waybill refused", () -> "运单10000000009900010001不存在".equals(toast()));

        screen.findViewById(R.id.activity_dispatch_scan_submit_btn).performClick();
        // With no courier picked, submit stops at a toast before any question.
        assertEquals("请选择派件员", toast());
        screen.findViewById(R.id.activity_dispatch_scan_query_user_btn).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen, OperatingPersonnelActivity.class);
        // Built directly from the requested intent, so AppTestBase does not track it.
        OperatingPersonnelActivity personnel = Robolectric.buildActivity(OperatingPersonnelActivity.class, asked.intent).setup().get();
        ((EditText) personnel.findViewById(R.id.activity_operating_personnel_user_et)).setText("李娜");
        personnel.findViewById(R.id.activity_operating_personnel_query_btn).performClick();
        clickRow(personnel.findViewById(R.id.activity_operating_personnel_list_view), 0);
        // Hands the picked courier back as the system would, filling the courier field.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(personnel).getResultIntent());
        assertEquals("李娜", ((TextView) screen.findViewById(R.id.activity_dispatch_scan_query_user_tv)).getText().toString());

        screen.findViewById(R.id.activity_dispatch_scan_submit_btn).performClick();
        assertEquals("是否确定提交扫描数据", confirm());
        waitFor("the upload", () -> "数据上传成功".equals(toast()));
        assertEquals("0", count(screen));
        // The chosen courier's mobile is stored on the dispatch record of the typed waybill.
        assertEquals("13800000002", dispatchOf("100000000013").get("dispatchEmpMobile").getAsString());
        assertEquals("S001", dispatchOf("10000000001200020001").get("orgCode").getAsString());

        scan("10000000001200020001");
        // Only the backend can refuse now, since the local list was cleared by the upload.
        waitFor("the dispatched sub-waybill refused", () -> "10000000001200020001已派件，请勿重复派件".equals(toast()));
    }
}
