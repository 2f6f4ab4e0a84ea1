/*
 * Tests the 装车任务 flow against BackendServer. Each test opens the load task list from its menu path
 * and taps the row of a dispatch plan. It then works on LoadTaskScanActivity once the task
 * download has filled the waybill counter. Results are checked on the screen's labels and on the
 * plan in dispatchPlans, which task() reads again on each call. The local confirm and clickRow
 * helpers tap the custom dialog's confirm button and lay out the list before a row is tapped.
 */
package com.valretro.pdaunity.activity.taskLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 装车任务: task list -> load scan -> intercept check -> finish, and its rules; a self-pickup task. */
public class LoadTaskJobTest extends AppTestBase {

    /**
     * SUB1 is piece 1 of the 2 pieces of waybill 100000000032, the one waybill TASK carries.
     * SELF_PICKUP is the plan whose waybills are all self-pickup.
     */
    private static final String TASK = "DP202612140102";
    private static final String SUB1 = "10000000003200020001";
    private static final String SELF_PICKUP = "DP202612140104";

    @Test
    public void loadTaskFromTheMenu() {
        LoadTaskScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        // The label reads scanned waybills/scanned pieces, so one piece of one waybill gives 1/1.
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));
        assertEquals("[\"" + SUB1 + "\"]", task().getAsJsonArray("scans").toString());
        // The first accepted scan moves the task to taskStatus 25.
        assertEquals("25", task().get("taskStatus").getAsString());
        // a packing material goes onto the car with the pieces
        scan("ZAB001000001");
        TextView materials = screen.findViewById(R.id.activity_load_task_scan_material_piece_btn);
        // A packing material is counted on its own button, not in the piece label.
        waitFor("the material to be loaded", () -> "物资(1)".equals(materials.getText().toString()));
        assertEquals("ZAB001000001", task().getAsJsonArray("materials").get(0).getAsJsonObject().get("materialNo").getAsString());

        // 提交: no released intercepts, no revoked trays, then the confirm and the stand-in closes the task
        screen.findViewById(R.id.activity_load_task_scan_submit_btn).performClick();
        confirm("是否完成装车扫描？");
        waitFor("the task to close", screen::isFinishing);
        // Once the confirm's request closes the task, the screen finishes and the plan is at
        // taskStatus 30.
        assertEquals("30", task().get("taskStatus").getAsString());
    }

    @Test
    public void repeatedWrongStationAndEmptyFinishAreRefused() {
        LoadTaskScanActivity screen = openScanScreen();
        // nothing loaded yet: the stand-in refuses to close the task
        screen.findViewById(R.id.activity_load_task_scan_submit_btn).performClick();
        confirm("是否完成装车扫描？");
        waitFor("the refusal", () -> ("任务" + TASK + "未扫描装车任何货物，不能完成装车").equals(ShadowToast.getTextOfLatestToast()));
        // With nothing loaded the close is refused and the task stays at taskStatus 20.
        assertEquals("20", task().get("taskStatus").getAsString());

        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));
        scan(SUB1);
        // The repeat is refused at once, with no wait, so the screen checks it before any request.
        assertEquals(SUB1 + "此单已扫描，请勿重复扫描", ShadowToast.getTextOfLatestToast());
        // a waybill going to 南京集配站 does not belong on the car to 杭州萧山
        scan("10000000003300010001");
        waitFor("the next-station check", () -> "该单下一站与调度单下一站不符合，是否发起货调？".equals(dialogMessage()));
        // The next-station question is only asked, and the refused waybill is not added to scans.
        assertEquals(1, task().getAsJsonArray("scans").size());
    }

    @Test
    public void trayLoadedOntoTheTask() {
        LoadTaskScanActivity screen = openScanScreen();
        // a tray of this org going to 杭州萧山: its screen opens, 提交 loads what it holds
        scan("TP10000006");
        // A tray scan starts the tray screen; the test waits for that start before taking it.
        waitFor("the tray screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        LoadTrayWaybillActivity tray = startNext(screen, LoadTrayWaybillActivity.class);
        tray.findViewById(R.id.activity_scan_load_tray_details_submit_btn).performClick();
        confirm("确认提交");
        waitFor("the tray to be loaded", tray::isFinishing);
        assertEquals("[\"10000000000600020001\"]", task().getAsJsonArray("scans").toString());
        assertEquals("25", task().get("taskStatus").getAsString());
        // Loading a tray records the task's number on the tray as loadDispatchNo.
        assertEquals(TASK, BackendServer.state().find("trays", "trayNo", "TP10000006").get("loadDispatchNo").getAsString());
    }

    @Test
    public void selfPickupTaskTakesOnlyItsPreloadedWaybills() {
        // every plan of DP202612140104 is 网点自提: its pre-stowed waybills are the customer's
        LoadTaskScanActivity screen = openScanScreen(SELF_PICKUP, "运单(1/1)");
        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        // scanned waybills / scanned pieces: one of its two pieces is on the car
        assertEquals("1/1", scanned.getText().toString());
        scan("10000000000400020001");
        // A waybill of another customer is refused on a self-pickup task.
        waitFor("the refusal", () -> "100000000004 非当前客户自提运单".equals(ShadowToast.getTextOfLatestToast()));
        scan("10000000007100020002");
        waitFor("the piece to be loaded", () -> "1/2".equals(scanned.getText().toString()));
        // The second piece joins the preloaded one, so the label goes to 1/2 and scans holds both.
        assertEquals("[\"10000000007100020001\",\"10000000007100020002\"]",
                BackendServer.state().find("dispatchPlans", "dispatchNo", SELF_PICKUP).getAsJsonArray("scans").toString());
    }

    @Test
    public void expiredLoginWhileDownloadingTheTaskLeadsToTheLogin() {
        LoadTaskActivity list = openJob("/pad/loadTask", LoadTaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_load_task_recycler_view);
        waitFor("the task list", () -> rows.getAdapter().getItemCount() == 2);
        // the stand-in forgets every session: the scan screen's download is answered with an expired login
        BackendServer.state().load();
        clickRow(rows, 0);
        LoadTaskScanActivity screen = startNext(list, LoadTaskScanActivity.class);
        waitFor("the relogin prompt", () -> "长时间未登录，当前登录信息已过期，请重新登录！".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        // Confirming the relogin dialog starts LoginActivity from the scan screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private LoadTaskScanActivity openScanScreen() {
        return openScanScreen(TASK, "运单(0/1)");
    }

    /** The task's row in 装车任务 (one row per operateTaskNo), its scan screen once the task is downloaded. */
    private LoadTaskScanActivity openScanScreen(String dispatchNo, String waybillCount) {
        LoadTaskActivity list = openJob("/pad/loadTask", LoadTaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_load_task_recycler_view);
        waitFor("the task list", () -> rows.getAdapter().getItemCount() == 2);
        LoadTaskListAdapter adapter = (LoadTaskListAdapter) rows.getAdapter();
        // Each row is a group of plans, matched by its first item's dispatchNo. The loop relies on
        // the plan being one of the two rows awaited above.
        int row = 0;
        while (!dispatchNo.equals(adapter.getItem(row).get(0).getDispatchNo())) {
            row++;
        }
        clickRow(rows, row);
        LoadTaskScanActivity screen = startNext(list, LoadTaskScanActivity.class);
        TextView waybills = screen.findViewById(R.id.activity_load_task_scan_waybill_piece_btn);
        // The waybill button's text reaching the expected count marks the end of the task
        // download.
        waitFor("the task download", () -> waybillCount.equals(waybills.getText().toString()));
        return screen;
    }

    private static void confirm(String message) {
        // ShadowDialog keeps the latest dialog even after it is dismissed. Matching the message
        // and requiring isShowing makes the tap reach the dialog just raised.
        waitFor("the dialog " + message, () -> message.equals(dialogMessage()) && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
    }

    private static void clickRow(RecyclerView rows, int position) {
        // Off screen the RecyclerView has no size. Measuring and laying it out at 1080x1920 makes
        // it bind view holders, without which findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        holder.itemView.performClick();
    }

    private static JsonObject task() {
        // The plan is looked up again on each call, so every check sees BackendServer's current
        // state.
        return BackendServer.state().find("dispatchPlans", "dispatchNo", TASK);
    }
}
