/*
 * Drives the tray move and tray stock-count screens end to end against BackendServer, checking
 * both what each screen shows and what the server state holds afterwards. Each test opens its
 * screen by its PdaMenuType value, feeds barcodes through scan and uses waitFor wherever a server
 * answer must arrive before the next check. Both count tests follow the same flow: the plan list
 * screen creates a plan, and creating it opens the scan screen. The list is refreshed with its
 * top-right button only after the server state has changed, so its rows show the new plan states.
 */
package com.valretro.pdaunity.activity.trayStock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 托盘移库 and 托盘盘点. */
public class TrayStockJobsTest extends AppTestBase {

    @Test
    public void moveStockPutsTheTrayIntoTheScannedArea() {
        TrayMoveStockActivity screen = openJob(PdaMenuType.TRAYMGR_TRAYMOVESTOCK.getValue(), TrayMoveStockActivity.class);
        TextView trayNo = screen.findViewById(R.id.activity_tray_move_stock_tray_no_tv);
        TextView current = screen.findViewById(R.id.activity_tray_move_stock_tray_current_position_tv);
        TextView target = screen.findViewById(R.id.activity_tray_move_stock_tray_target_position_tv);

        scan("TP10000003");
        // Waiting on the tray number first makes sure the query answer has arrived before the
        // current area is read.
        waitFor("the tray", () -> "TP10000003".equals(trayNo.getText().toString()));
        assertEquals("冷冻一区", current.getText().toString());
        // An area code is plus-separated. The assertions show that its third field (冷冻二区) becomes
        // the target shown on screen and its fourth (LD02) becomes the tray's realNumberCode.
        scan("LD+冷冻+冷冻二区+LD02+area");
        assertEquals("冷冻二区", target.getText().toString());
        screen.findViewById(R.id.activity_tray_move_stock_submit_btn).performClick();
        waitFor("移库完成", () -> "移库完成".equals(ShadowToast.getTextOfLatestToast()));
        // This checks BackendServer's state, not the screen, because the move has to be stored and
        // not only shown.
        assertEquals("LD02", tray("TP10000003").get("realNumberCode").getAsString());

        // a later query shows the new area as the tray's place
        scan("TP10000003");
        waitFor("the tray again", () -> "冷冻二区".equals(current.getText().toString()));
    }

    @Test
    public void stockCountCreatesAPlanBindsScannedTraysAndFinishesIt() {
        TrayTakeStockActivity plans = openJob(PdaMenuType.TRAYMGR_TRAYTAKESTOCK.getValue(), TrayTakeStockActivity.class);
        // The plan list's tray count is the number of S001 trays in the server state, so the
        // expected value follows the seeded data rather than a fixed number.
        int trays = BackendServer.state().where("trays", "orgCode", "S001").size();
        TextView trayNum = plans.findViewById(R.id.activity_take_stock_tray_num_tv);
        waitFor("the plan list", () -> String.valueOf(trays).equals(trayNum.getText().toString()));

        plans.findViewById(R.id.activity_take_stock_create_take_stock_plan_btn).performClick();
        // Creating a plan opens the scan screen, and startNext is called only once that start has
        // been recorded.
        waitFor("the new plan to open", () -> shadowOf(plans).peekNextStartedActivity() != null);
        TrayTakeStockScanActivity count = startNext(plans, TrayTakeStockScanActivity.class);
        waitScanReady(count);
        scan("TP10000001");
        TextView scanned = count.findViewById(R.id.activity_tray_take_stock_scan_num_tv);
        waitFor("the bind", () -> "1".equals(scanned.getText().toString()));
        // The waiting count is the total minus the scanned trays. For example, with 5 trays, one
        // bind leaves "4".
        assertEquals(String.valueOf(trays - 1), ((TextView) count.findViewById(R.id.activity_tray_take_stock_scan_wait_num_tv)).getText().toString());
        // A repeat scan of the same tray is refused with a toast naming it, and that toast is read
        // straight away with no wait.
        scan("TP10000001");
        assertEquals("TP10000001已扫描", ShadowToast.getTextOfLatestToast());

        count.findViewById(R.id.activity_tray_take_stock_scan_submit_btn).performClick();
        // Submitting goes through a confirmation dialog with this exact message.
        confirmDialog("确认提交当前盘点任务？");
        waitFor("the finish", count::isFinishing);
        JsonObject plan = BackendServer.state().list("trayInventoryPlans").get(0).getAsJsonObject();
        // State 2 is the finished state. trayScanSum counts the one tray once, even though it was
        // scanned twice.
        assertEquals(2, plan.get("state").getAsInt());
        assertEquals(1, plan.get("trayScanSum").getAsInt());

        // the list shows the finished plan, and a new one may be made
        plans.findViewById(R.id.top_right_tv).performClick();
        RecyclerView list = plans.findViewById(R.id.activity_take_stock_recycler_view);
        waitFor("the refreshed list", () -> list.getAdapter().getItemCount() == 1);
        plans.findViewById(R.id.activity_take_stock_create_take_stock_plan_btn).performClick();
        // With no open plan left, a second create succeeds, and it shows up as a second entry in
        // trayInventoryPlans.
        waitFor("a second plan", () -> BackendServer.state().list("trayInventoryPlans").size() == 2);
    }

    @Test
    public void aFinishedPlanTakesNoScansAndAnOpenOneBlocksANewPlan() {
        TrayTakeStockActivity plans = openJob(PdaMenuType.TRAYMGR_TRAYTAKESTOCK.getValue(), TrayTakeStockActivity.class);
        plans.findViewById(R.id.activity_take_stock_create_take_stock_plan_btn).performClick();
        waitFor("the new plan to open", () -> shadowOf(plans).peekNextStartedActivity() != null);
        TrayTakeStockScanActivity count = startNext(plans, TrayTakeStockScanActivity.class);
        waitScanReady(count);
        JsonObject plan = BackendServer.state().list("trayInventoryPlans").get(0).getAsJsonObject();
        String bizNo = plan.get("bizNo").getAsString();

        // the list was loaded before the plan existed: the server refuses a second open plan
        plans.findViewById(R.id.activity_take_stock_create_take_stock_plan_btn).performClick();
        waitFor("the refusal", () -> String.format("盘点任务%s未完成，完成后可创建新任务", bizNo).equals(ShadowToast.getTextOfLatestToast()));

        // another PDA finishes the plan while this one still shows it
        plan.addProperty("state", 2);
        // The bind now meets a finished plan and is refused with its bizNo. The scanned count
        // stays 0 and no inventory record is written.
        scan("TP10000002");
        waitFor("the refused bind", () -> String.format("盘点任务%s已完结，不能继续盘点", bizNo).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", ((TextView) count.findViewById(R.id.activity_tray_take_stock_scan_num_tv)).getText().toString());
        assertTrue(BackendServer.state().list("trayInventoryRecords").isEmpty());

        // opened from the list, the finished plan offers no scan tools
        plans.findViewById(R.id.top_right_tv).performClick();
        RecyclerView list = plans.findViewById(R.id.activity_take_stock_recycler_view);
        // Unlike the earlier test, this waits for a laid-out child row rather than the adapter
        // count, because that row is clicked next.
        waitFor("the refreshed list", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TrayTakeStockScanActivity finished = startNext(plans, TrayTakeStockScanActivity.class);
        // A finished plan opens without its bottom scan tools, so no further scans can be made
        // from it.
        assertEquals(View.GONE, finished.findViewById(R.id.activity_tray_take_stock_scan_bottom_tools_layout).getVisibility());
    }

    /**
     * Looks up a tray by its number in BackendServer's trays collection.
     */
    private static JsonObject tray(String trayNo) {
        return BackendServer.state().find("trays", "trayNo", trayNo);
    }

    /**
     * Waits until the latest dialog shows exactly this message, so an earlier or unrelated dialog
     * is never the one confirmed, then clicks its confirm button.
     */
    private static void confirmDialog(String message) {
        waitFor(message, () -> ShadowDialog.getLatestDialog() != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_message_tv)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
    }
}
