/*
 * Drives the send-scan screen in Robolectric against the in-process BackendServer and checks its
 * scanRecords. Each test opens the job, scans codes and waits for the screen's count or a toast.
 * It then submits and inspects what the server stored. Robolectric does not run the activities the
 * screen starts, so chooseNextStation and openRevocation do it by hand: they take the intent the
 * screen asked for, build the target activity from it and hand its result back. The count text,
 * not the list, is the signal that a scan landed or was removed.
 */
package com.valretro.pdaunity.activity.send;

import static com.valretro.pdaunity.activity.menu.ScanSteps.clickRow;
import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.startedForResult;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.revocation.RevocationScanActivity;
import com.valretro.pdaunity.activity.station.StationAllChooseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import server.BackendServer;

/** 发件扫描: next station chosen, sub-waybills scanned into pdaScanData, revoked before upload, uploaded; empty trays and materials sent without one. */
public class SendScanActivityNewTest extends AppTestBase {


    /**
     * Two sub-waybill codes. A scan that is accepted raises the count by one, and scanning either
     * code a second time before upload is refused as a duplicate.
     */
    private static final String SUB1 = "10000000001100020001";
    private static final String SUB2 = "10000000001100020002";

    /**
     * Reads the screen's tally as text, so tests compare against "0", "1" and "2". It counts rows
     * not yet uploaded and drops back to "0" after a successful upload.
     */
    private static String count(Activity screen) {
        return ((TextView) screen.findViewById(R.id.activity_send_scan_show_num_tv)).getText().toString();
    }

    /** The station screen that 下一站 opens (StationAllChooseActivity: S001 is a centre), filtered by code, first row tapped. */
    private static void chooseNextStation(SendScanActivityNew screen, String orgCode) {
        // Tapping the next-station label only asks to start the chooser; nothing opens until the
        // test builds it below.
        screen.findViewById(R.id.activity_send_scan_new_query_next_station_tv).performClick();
        // Building the chooser from the very intent the screen requested keeps whatever extras the
        // screen passed.
        ShadowActivity.IntentForResult asked = startedForResult(screen, StationAllChooseActivity.class);
        Activity station = Robolectric.buildActivity(StationAllChooseActivity.class, asked.intent).setup().get();
        ((EditText) station.findViewById(R.id.activity_station_choose_key_et)).setText(orgCode);
        // Only row 0 is tapped, so the code filter must leave the wanted station in first place.
        clickRow(station.findViewById(R.id.activity_station_choose_list_view), 0);
        // The result has to be delivered against the original requesting intent so Robolectric can
        // match it to the screen's pending request. Without this step the screen never learns the
        // choice and its label stays unchanged.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(station).getResultIntent());
    }

    /** RevocationScanActivity opened from the screen (paused meanwhile), the number typed and queried. */
    private static RevocationScanActivity openRevocation(SendScanActivityNew screen, String no) {
        screen.findViewById(R.id.activity_send_scan_new_revocation_btn).performClick();
        // Pausing the screen mirrors it going behind the revocation activity. Callers later resume
        // it by hand, and only then does its count reflect what was revoked.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        Intent asked = startedForResult(screen, RevocationScanActivity.class).intent;
        // The revocation screen is told which scan type to revoke. The same 1200 later appears as
        // scanType on uploaded records.
        assertEquals(1200, asked.getIntExtra("scanType", 0));
        RevocationScanActivity revocation = Robolectric.buildActivity(RevocationScanActivity.class, asked).setup().get();
        ((EditText) revocation.findViewById(R.id.activity_revocation_scan_waybill_no_et)).setText(no);
        // The query runs on the typed number. The caller reads the outcome from the revocation
        // screen's own count or from a toast.
        revocation.findViewById(R.id.activity_revocation_scan_query_btn).performClick();
        return revocation;
    }

    @Test
    public void sendsScannedSubWaybillsToTheChosenStationAfterRevokingOne() {
        // openJob takes the menu route and returns the screen it opened, which starts with nothing
        // scanned.
        SendScanActivityNew screen = openJob("/pda/pdaSendScan", SendScanActivityNew.class);
        assertEquals("0", count(screen));
        chooseNextStation(screen, "S003");
        // Once S003 is chosen, the label shows the station's name rather than its code.
        assertEquals("上海浦东网点", ((TextView) screen.findViewById(R.id.activity_send_scan_new_query_next_station_tv)).getText().toString());
        scan(SUB1);
        waitFor("the first sub-waybill", () -> "1".equals(count(screen)));
        scan(SUB2);
        waitFor("the second sub-waybill", () -> "2".equals(count(screen)));
        // The duplicate is refused at once, so the toast is read without waiting and the count
        // stays at 2.
        scan(SUB1);
        assertEquals("此单已扫描，不可重复扫描", toast());

        RevocationScanActivity revocation = openRevocation(screen, SUB2);
        // The revocation screen counts 1 because only SUB2 was queried there.
        assertEquals("1", ((TextView) revocation.findViewById(R.id.activity_revocation_scan_show_num_tv)).getText().toString());
        revocation.findViewById(R.id.activity_revocation_scan_submit_btn).performClick();
        assertEquals("撤销成功", toast());
        // Resuming the send screen makes it re-read its pending rows. Without this step the count
        // would still read 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals("1", count(screen));

        screen.findViewById(R.id.activity_send_scan_new_submit_btn).performClick();
        // confirm() accepts the dialog and returns its message, which is what is compared here.
        assertEquals("是否确定提交扫描数据", confirm());
        waitFor("the upload", () -> "数据上传成功".equals(toast()));
        assertEquals("0", count(screen));
        // find returns the first record whose hewbNo matches, or null. SUB2 was revoked before
        // upload, so it has no record at all.
        JsonObject sent = BackendServer.state().find("scanRecords", "hewbNo", SUB1);
        assertEquals(1200, sent.get("scanType").getAsInt());
        assertEquals("S003", sent.get("nextOrgCode").getAsString());
        assertNull(BackendServer.state().find("scanRecords", "hewbNo", SUB2));
    }

    /** The last send/arrive record of a tray or material code. */
    private static JsonObject lastMaterialScan(String code) {
        // where returns every matching record in stored order, and the last one is the newest.
        // With no match, get(-1) throws and the test fails.
        List<JsonObject> scans = BackendServer.state().where("scanRecords", "materialNo", code);
        return scans.get(scans.size() - 1);
    }

    @Test
    public void sendsAnEmptyTrayAndAMaterialWithoutANextStationOnceUntilTheyMove() {
        // No next station is chosen in this test; trays and materials are accepted without one.
        SendScanActivityNew screen = openJob("/pda/pdaSendScan", SendScanActivityNew.class);
        scan("TP10000002");
        waitFor("the empty tray", () -> "1".equals(count(screen)));
        scan("ZAB001000001");
        waitFor("the material", () -> "2".equals(count(screen)));
        // An unknown material code is refused with a toast naming it, and the count stays at 2.
        scan("ZAB009000009");
        waitFor("the unknown material refused", () -> "暂无查询到ZAB009000009物资信息".equals(toast()));

        screen.findViewById(R.id.activity_send_scan_new_submit_btn).performClick();
        assertEquals("是否确定提交扫描数据", confirm());
        waitFor("the upload", () -> "数据上传成功".equals(toast()));
        assertEquals("0", count(screen));
        // For both codes the newest record carries the send scan type and the scanning org.
        // nextOrgCode is absent, because get returns null only for a missing property.
        for (String code : new String[]{"TP10000002", "ZAB001000001"}) {
            JsonObject sent = lastMaterialScan(code);
            assertEquals(1200, sent.get("scanType").getAsInt());
            assertEquals("S001", sent.get("orgCode").getAsString());
            assertNull(sent.get("nextOrgCode"));
        }

        // sent from here and not arrived anywhere since: a second send is refused
        scan("TP10000002");
        // A second scan of the tray is still accepted on the device (count 1); the refusal comes
        // only from the server at upload.
        waitFor("the tray again", () -> "1".equals(count(screen)));
        screen.findViewById(R.id.activity_send_scan_new_submit_btn).performClick();
        confirm();
        waitFor("the second send refused", () -> "TP10000002已上传，请勿重复上传".equals(toast()));
        // Exactly one record for the tray shows that the refused upload stored nothing.
        assertEquals(1, BackendServer.state().where("scanRecords", "materialNo", "TP10000002").size());
    }

    @Test
    public void refusesAWaybillSentAgainAnUnknownOneAndTheRevocationOfUploadedRows() {
        SendScanActivityNew screen = openJob("/pda/pdaSendScan", SendScanActivityNew.class);
        chooseNextStation(screen, "S003");
        scan(SUB1);
        waitFor("the sub-waybill", () -> "1".equals(count(screen)));
        // The unknown waybill is refused and never counted, so only SUB1 is uploaded below.
        scan("10000000009900010001");
        waitFor("the unknown waybill refused", () -> "运单10000000009900010001不存在".equals(toast()));
        screen.findViewById(R.id.activity_send_scan_new_submit_btn).performClick();
        confirm();
        waitFor("the upload", () -> "数据上传成功".equals(toast()));

        // The station is chosen again before the second round of scans.
        chooseNextStation(screen, "S003");
        scan(SUB1);
        // SUB1 now has an uploaded record at this org, so scanning it again is refused with a
        // message naming it. SUB2 has never been uploaded and is accepted on the next line.
        waitFor("the sent sub-waybill refused", () -> (SUB1 + "已在本网点发件，请勿重复发件").equals(toast()));
        scan(SUB2);
        waitFor("the other sub-waybill", () -> "1".equals(count(screen)));
        RevocationScanActivity revocation = openRevocation(screen, SUB1);
        // Revoking a row that was already uploaded is refused as soon as it is queried, and the
        // revocation list stays empty.
        assertEquals(SUB1 + "该单号未被扫描或已上传，无法扫描", toast());
        assertEquals(0, ((RecyclerView) revocation.findViewById(R.id.activity_revocation_scan_list_view)).getAdapter().getItemCount());

        // leaving the screen drops the rows not uploaded
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // SUB2 is still pending, so going back asks first. Confirming then finishes the screen.
        screen.findViewById(R.id.top_back_iv).performClick();
        assertEquals("已存在扫描数据，退出会清空原有扫描数据", confirm());
        assertEquals(true, screen.isFinishing());
    }

    /** 发件扫描 is left with the device's back key (pressed and released): it asks about the pending scans, then closes. */
    @Test
    public void theBackKeyLeavesTheScreenAfterAskingAboutPendingScans() {
        SendScanActivityNew screen = openJob("/pda/pdaSendScan", SendScanActivityNew.class);
        scan("ZAB001000001");
        // Waiting for any non-zero count keeps the test independent of how many rows one material
        // adds.
        waitFor("the material", () -> !"0".equals(count(screen)));
        // A full key press, down then up, is dispatched as the device would send it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("已存在扫描数据，退出会清空原有扫描数据", confirm());
        assertTrue(screen.isFinishing());
    }
}
