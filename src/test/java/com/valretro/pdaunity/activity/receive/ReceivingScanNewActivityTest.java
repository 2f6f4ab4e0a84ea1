/*
 * Tests the 收件扫描 screen. Waybills and orders are entered by scan or typed into the number field,
 * and each accepted one raises the piece counter. The screen refuses repeats, sub-waybills of a
 * waybill already listed, unknown numbers, other sites' waybills and waybills already received. A
 * cold-chain order opens the coolants screen for a result, and once answered it is converted and
 * listed. Submitting with confirmation uploads the list, resets the counter to 0 and leaves
 * receive scans in the BackendServer state.
 */
package com.valretro.pdaunity.activity.receive;

import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.startedForResult;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.receive.adapter.ReceivingScanAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** 收件扫描: waybills and orders scanned or typed, checked and received by the backend stand-in. */
public class ReceivingScanNewActivityTest extends AppTestBase {



    /**
     * Opens the screen through the job route used by this user's menu.
     */
    private ReceivingScanNewActivity open() {
        return openJob("/pda/pdaReceiveScan", ReceivingScanNewActivity.class);
    }

    private static String pieces(Activity screen) {
        return ((TextView) screen.findViewById(R.id.activity_receiving_scan_new_piece_tv)).getText().toString();
    }

    /**
     * Types a code into the number field and presses query, the manual path next to scan.
     */
    private static void type(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.activity_receiving_scan_new_waybill_no_et)).setText(code);
        screen.findViewById(R.id.activity_receiving_scan_new_query_btn).performClick();
    }

    /**
     * A waybill counts as received when any scan record for it has scanType 1100 and orgCode S001.
     */
    private static boolean received(String waybillNo) {
        for (JsonObject rec : BackendServer.state().where("scanRecords", "ewbNo", waybillNo)) {
            if (rec.get("scanType").getAsInt() == 1100 && "S001".equals(rec.get("orgCode").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void receivesAScannedWaybillAndATypedOrderConvertedWithTheCoolantsChosen() {
        ReceivingScanNewActivity screen = open();
        scan("100000000011");
        waitFor("the waybill listed", () -> "1".equals(pieces(screen)));

        // an order of cold-chain goods without a coolant plan asks for one
        type(screen, "100000000091");
        // A one-element array lets the waiting lambda keep the request it found, since a lambda
        // cannot assign a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the coolants screen", () -> (started[0] = startedForResult(screen, ReceivingCoolantsActivity.class)) != null);
        ShadowActivity.IntentForResult asked = started[0];
        // Builds the coolants screen from the requested intent so that it sees the order's extras.
        ReceivingCoolantsActivity coolants = Robolectric.buildActivity(ReceivingCoolantsActivity.class, asked.intent).setup().get();
        coolants.findViewById(R.id.activity_receiving_coolants_no_direct_delivery_tv).performClick();
        coolants.findViewById(R.id.activity_receiving_coolants_thermal_layer_cold_tv).performClick();
        coolants.findViewById(R.id.activity_receiving_coolants_submit_btn).performClick();
        // The toast is used as the failure message, so a refused submit explains itself.
        assertEquals(toast(), Activity.RESULT_OK, shadowOf(coolants).getResultCode());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(coolants).getResultIntent());
        ReceivingScanAdapter rows = (ReceivingScanAdapter) ((RecyclerView) screen.findViewById(
                R.id.activity_receiving_scan_new_record_recycler_view)).getAdapter();
        // The order must add one to the count, making 2, and the adapter's first row must be in
        // the converted state, which places the converted order at position 0.
        waitFor("the order converted", () -> "2".equals(pieces(screen)) && rows.getItem(0).isConvertState());
        // The coolant choice reaches the waybill stored for the order, whose temperature range
        // becomes COLD.
        assertEquals("COLD", BackendServer.state().find("waybills", "waybillNo", "100000000091").get("temperatureRangeCode").getAsString());

        screen.findViewById(R.id.activity_receiving_scan_new_submit_btn).performClick();
        assertEquals("是否确认提交", confirm());
        // The counter dropping to 0 marks that the upload finished and the list was cleared.
        waitFor("the upload", () -> "0".equals(pieces(screen)));
        assertTrue(received("100000000011"));
        assertTrue(received("100000000091"));
    }

    @Test
    public void refusesRepeatsUnknownWaybillsAndWaybillsAlreadyReceived() {
        ReceivingScanNewActivity screen = open();
        scan("100000000011");
        waitFor("the waybill listed", () -> "1".equals(pieces(screen)));
        scan("100000000011");
        // The repeat is caught at once without waiting, so the check runs against the local list.
        assertEquals("100000000011单已扫描，请勿重复扫描", toast());
        // a sub-waybill of a listed waybill: the stand-in names its waybill, the screen refuses it
        scan("10000000001100020002");
        waitFor("the sub-waybill refused", () -> toast().contains("子单已存在列表主单100000000011内"));
        scan("100000000099");
        waitFor("the unknown waybill refused", () -> "运单100000000099不存在".equals(toast()));
        // another site's waybill is not received here
        scan("100000000012");
        waitFor("the waybill of another site refused", () -> toast().startsWith("运单100000000012寄件网点为上海浦东网点"));
        // Only the first waybill is listed after all four refusals.
        assertEquals("1", pieces(screen));

        screen.findViewById(R.id.activity_receiving_scan_new_submit_btn).performClick();
        confirm();
        waitFor("the upload", () -> "0".equals(pieces(screen)));
        assertTrue(received("100000000011"));
        scan("100000000011");
        // Once received, the same number is refused by the receive check, and the count stays 0.
        waitFor("the received waybill refused", () -> "运单100000000011已收件，请勿重复收件".equals(toast()));
        assertEquals("0", pieces(screen));
        // Refusing the unknown number must not have created a waybill for it.
        assertNull(BackendServer.state().find("waybills", "waybillNo", "100000000099"));
    }
}
