/*
 * Tests the cargo-transfer (货调) screen. A scanned sub-waybill gets a new next site picked in a
 * site list and is submitted after a confirm dialog. The server records it in its cargoApplies
 * list with a NEXT_STATION_AUDIT status, and the revocation screen reverses it. Other checks cover
 * the refusals for a duplicate application, a waybill outside the org's stock and an unknown
 * sub-waybill. The last test enters from a load task whose next stop differs from the piece's, and
 * the transfer screen hands the new dispatch org back to its caller. Child screens are built with
 * startNext, and their results are passed back by hand through returnResult.
 */
package com.valretro.pdaunity.activity.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.station.StationAllChooseActivity;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskActivity;
import com.valretro.pdaunity.activity.taskLoad.LoadTaskScanActivity;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskListAdapter;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.model.task.TaskDispatchOrgInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/** 货调申请: DepotTransferActivity, StationAllChooseActivity, RepealDepotTransferActivity. */
public class DepotTransferJobTest extends AppTestBase {

    /**
     * Every scan in the first two tests uses this sub-waybill. Its row shows 杭州萧山分拨中心 as the next
     * site while no application is open.
     */
    private static final String SUB = "10000000000100030001";
    /** The load task of the task jobs' seed (上海青浦 -> 杭州萧山) and a piece bound elsewhere. */
    private static final String TASK = "DP202612140102";
    private static final String PLAN_SUB = "10000000003300010001";

    @Test
    public void aScannedSubWaybillIsAppliedAndAReScanIsRevoked() {
        DepotTransferActivity screen = openJob(PdaMenuType.TASKMGR_PDATRANSFER.getValue(), DepotTransferActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_depot_transfer_recycler_view);
        // The target site is picked before the scan. The row still shows the route's next site,
        // and the picked one is what the submit sends.
        chooseNextSite(screen, "南京集配站");

        scan(SUB);
        waitFor("the row", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("100000000001", text(screen, R.id.activity_depot_transfer_waybill_tv));
        assertEquals("杭州萧山分拨中心", text(screen, R.id.activity_depot_transfer_next_site_tv));

        screen.findViewById(R.id.activity_depot_transfer_submit_btn).performClick();
        assertEquals("是否提交扫描数据", confirm());
        // Waits until the server list holds exactly one application. That entry is kept as apply
        // and read again after the revocation.
        waitFor("the upload", () -> applies().size() == 1);
        JsonObject apply = applies().get(0).getAsJsonObject();
        assertEquals("S005", apply.get("changeNextCode").getAsString());
        assertEquals("NEXT_STATION_AUDIT", apply.get("cargoAuditStatus").getAsString());
        // A successful upload empties the screen's list.
        waitFor("the emptied list", () -> list.getAdapter().getItemCount() == 0);

        // scanned again towards another site, then revoked: the open application goes with it
        chooseNextSite(screen, "上海浦东网点");
        // The screen must accept scans again before the next scan is sent.
        waitScanReady(screen);
        scan(SUB);
        waitFor("the second row", () -> list.getAdapter().getItemCount() == 1);
        // With an application open, the row shows that application's target (南京集配站) in place of
        // the route's next site.
        assertEquals("南京集配站", text(screen, R.id.activity_depot_transfer_next_site_tv));
        screen.findViewById(R.id.activity_depot_transfer_revocation_btn).performClick();
        // The request intent is kept before startNext so that returnResult can answer it later.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        RepealDepotTransferActivity repeal = startNext(screen, RepealDepotTransferActivity.class);
        ((EditText) repeal.findViewById(R.id.activity_repeal_depot_transfer_scan_waybill_no_et)).setText(SUB);
        repeal.findViewById(R.id.activity_repeal_depot_transfer_scan_query_btn).performClick();
        // The show count turning to "1" marks the revocation query as done.
        waitFor("the revocation", () -> "1".equals(text(repeal, R.id.activity_repeal_depot_transfer_scan_show_num_tv)));
        // apply is the object read before from the server's list. The assertion expects the
        // revocation to change that same entry's status rather than add a new one.
        assertEquals("REVOKED", apply.get("cargoAuditStatus").getAsString());
        repeal.findViewById(R.id.top_back_iv).performClick();
        returnResult(screen, request, repeal);
        // The row of the revoked waybill is gone once the repeal screen's result is handed back.
        assertEquals(0, list.getAdapter().getItemCount());

        // with the application revoked, the waybill goes to its route's next site again
        waitScanReady(screen);
        scan(SUB);
        waitFor("the third row", () -> list.getAdapter().getItemCount() == 1);
        // With no open application, the next site is again the one from the waybill's route.
        assertEquals("杭州萧山分拨中心", text(screen, R.id.activity_depot_transfer_next_site_tv));
    }

    @Test
    public void aRepeatedTransferAndAWaybillNotInStockAreRefused() {
        DepotTransferActivity screen = openJob(PdaMenuType.TASKMGR_PDATRANSFER.getValue(), DepotTransferActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_depot_transfer_recycler_view);
        chooseNextSite(screen, "南京集配站");
        scan(SUB);
        waitFor("the row", () -> list.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.activity_depot_transfer_submit_btn).performClick();
        confirm();
        waitFor("the upload", () -> applies().size() == 1);
        // The screen must accept scans again after the submit, or the rescan below would not be
        // checked.
        waitScanReady(screen);

        // the same change again: the screen sees the open application
        scan(SUB);
        // The same site again is refused on the device: no row is added and only a toast appears.
        waitFor("the refusal", () -> "当前运单在当前分拨已申报，不可重复提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());

        // another change while one waits for approval: the server refuses it
        chooseNextSite(screen, "上海浦东网点");
        waitScanReady(screen);
        scan(SUB);
        waitFor("the row", () -> list.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.activity_depot_transfer_submit_btn).performClick();
        confirm();
        // A different target while one waits for approval passes the device but is refused by the
        // server. The toast names the pending target, the application count stays at 1 and the row
        // is kept.
        waitFor("the server's refusal", () -> "运单100000000001已申请货调至南京集配站，待审批，不可重复申请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, applies().size());
        assertEquals(1, list.getAdapter().getItemCount());

        // a waybill that is not in this org's stock, and a sub-waybill nobody knows
        waitScanReady(screen);
        scan("10000000000400020001");
        // Only the waybill number inside the stock refusal is checked, not the whole message.
        waitFor("the stock refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("100000000004"));
        waitScanReady(screen);
        scan("10000000009900010001");
        waitFor("the unknown sub-waybill", () -> "10000000009900010001不是本公司的子单或回单".equals(ShadowToast.getTextOfLatestToast()));
        // The row kept from the refused upload is still the only one.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openedFromALoadTaskItOffersThePlansNextOrgsAndHandsTheNewOneBack() {
        LoadTaskActivity tasks = openJob(PdaMenuType.TASKMGR_LOADTASK.getValue(), LoadTaskActivity.class);
        RecyclerView rows = tasks.findViewById(R.id.activity_load_task_recycler_view);
        // Two load tasks are listed, and their order is not fixed.
        waitFor("the task list", () -> rows.getAdapter().getItemCount() == 2);
        LoadTaskListAdapter adapter = (LoadTaskListAdapter) rows.getAdapter();
        // Picks row 0 if the first entry of its item carries TASK's dispatch number, and otherwise
        // row 1 without checking it.
        clickRow(rows, "DP202612140102".equals(adapter.getItem(0).get(0).getDispatchNo()) ? 0 : 1);
        LoadTaskScanActivity load = startNext(tasks, LoadTaskScanActivity.class);
        TextView waybills = load.findViewById(R.id.activity_load_task_scan_waybill_piece_btn);
        // The waybill button's text starting with "运单(" marks the task download as done.
        waitFor("the task download", () -> waybills.getText().toString().startsWith("运单("));
        // a piece bound for 南京集配站 on the car to 杭州萧山: the load screen offers a transfer
        scan(PLAN_SUB);
        // Accepting this question opens the transfer screen with the piece's waybill filled in.
        assertEquals("该单下一站与调度单下一站不符合，是否发起货调？", confirm());
        DepotTransferActivity screen = startNext(load, DepotTransferActivity.class);
        assertEquals("100000000033", text(screen, R.id.activity_depot_transfer_waybill_tv));

        // the choice is limited to where the plan's start org sends to
        screen.findViewById(R.id.activity_depot_transfer_change_next_site_layout).performClick();
        // The chooser starts only after the click's work completes, so the wait is for its intent
        // to be queued.
        waitFor("the plan's next orgs", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent choose = shadowOf(screen).peekNextStartedActivity();
        StationAllChooseActivity chooser = startNext(screen, StationAllChooseActivity.class);
        RecyclerView sites = chooser.findViewById(R.id.activity_station_choose_list_view);
        // The chooser offers exactly as many sites as the server has routes leaving S001.
        assertEquals(BackendServer.state().where("routes", "from", "S001").size(), sites.getAdapter().getItemCount());
        ((EditText) chooser.findViewById(R.id.activity_station_choose_key_et)).setText("上海浦东网点");
        clickRow(sites, 0);
        returnResult(screen, choose, chooser);

        // Puts the waybill into S001's stock on the server so that the query below passes the
        // stock check that the second test sees refuse a waybill.
        BackendServer.state().object("orgStocks").getAsJsonArray("S001").add("100000000033");
        ((EditText) screen.findViewById(R.id.activity_depot_transfer_waybill_tv)).setText(PLAN_SUB);
        screen.findViewById(R.id.activity_depot_transfer_waybill_query_btn).performClick();
        RecyclerView list = screen.findViewById(R.id.activity_depot_transfer_recycler_view);
        waitFor("the row", () -> list.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.activity_depot_transfer_submit_btn).performClick();
        confirm();
        // Opened from a load task, the screen closes itself after a successful submit.
        waitFor("the screen to close", screen::isFinishing);
        assertEquals("S003", applies().get(0).getAsJsonObject().get("changeNextCode").getAsString());
        // The result extra is a list of TaskDispatchOrgInfo. Its first entry names TASK, and its
        // first org carries the same code, S003, as the application's changeNextCode.
        List<TaskDispatchOrgInfo> added = (List<TaskDispatchOrgInfo>) shadowOf(screen).getResultIntent().getSerializableExtra("dispatch_change_site");
        assertEquals(TASK, added.get(0).getDispatchNo());
        assertEquals("S003", added.get(0).getOrgInfoList().get(0).getOrgCode());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Opens the site list from the screen, searches the name, taps the row and hands the choice back. */
    private void chooseNextSite(DepotTransferActivity screen, String name) {
        // Each call opens a fresh chooser, so it can be used again to change the site between
        // scans.
        screen.findViewById(R.id.activity_depot_transfer_change_next_site_layout).performClick();
        // The request is kept so that returnResult can answer it after the chooser finishes.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        StationAllChooseActivity chooser = startNext(screen, StationAllChooseActivity.class);
        EditText key = chooser.findViewById(R.id.activity_station_choose_key_et);
        RecyclerView sites = chooser.findViewById(R.id.activity_station_choose_list_view);
        // the site table is filled by the base-data download that follows the login
        waitFor("the site " + name, () -> {
            key.setText(name);
            return sites.getAdapter().getItemCount() == 1;
        });
        // After the filter leaves exactly one row, row 0 is the named site.
        clickRow(sites, 0);
        returnResult(screen, request, chooser);
        // The screen's chosen-site label must show the name once the result is back.
        assertEquals(name, text(screen, R.id.activity_depot_transfer_change_next_site_choose_tv));
    }

    /**
     * Passes a finished activity's result code and intent to its caller. It first asserts that the
     * activity is finishing, so both values are final.
     */
    private static void returnResult(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the main-looper work posted while the caller handled the result, before the test
        // asserts on the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 size so the RecyclerView creates
     * holders for the rows that fit. Without a layout, findViewHolderForAdapterPosition finds no
     * holder.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the click's posted main-thread work run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the confirm button of the CustomDialog that shows; returns its message. */
    private static String confirm() {
        waitFor("the dialog", () -> shownDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click, because confirming may dismiss the dialog.
        String message = shownDialog();
        dialog.findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        // Runs the confirm's posted work, such as starting the next screen, before the message is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is not showing, or when it has no custom
        // message view. A wait on this helper therefore only ends on a visible custom dialog.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_custom_layout_message_tv);
        return message == null ? null : message.getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The application records the server has received, read fresh on every call.
     */
    private static JsonArray applies() {
        return BackendServer.state().list("cargoApplies");
    }
}
