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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** J2 装车任务: task list -> load scan -> intercept check -> finish, and its rules. */
public class LoadTaskJobTest extends AppTestBase {

    private static final String TASK = "DP202612140102";
    private static final String SUB1 = "10000000003200020001";

    @Test
    public void loadTaskFromTheMenu() {
        LoadTaskScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));
        assertEquals("[\"" + SUB1 + "\"]", task().getAsJsonArray("scans").toString());
        assertEquals("25", task().get("taskStatus").getAsString());

        // 提交: no released intercepts, no revoked trays, then the confirm and the stand-in closes the task
        screen.findViewById(R.id.activity_load_task_scan_submit_btn).performClick();
        confirm("是否完成装车扫描？");
        waitFor("the task to close", screen::isFinishing);
        assertEquals("30", task().get("taskStatus").getAsString());
    }

    @Test
    public void repeatedWrongStationAndEmptyFinishAreRefused() {
        LoadTaskScanActivity screen = openScanScreen();
        // nothing loaded yet: the stand-in refuses to close the task
        screen.findViewById(R.id.activity_load_task_scan_submit_btn).performClick();
        confirm("是否完成装车扫描？");
        waitFor("the refusal", () -> ("任务" + TASK + "未扫描装车任何货物，不能完成装车").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20", task().get("taskStatus").getAsString());

        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));
        scan(SUB1);
        assertEquals(SUB1 + "此单已扫描，请勿重复扫描", ShadowToast.getTextOfLatestToast());
        // a waybill going to 南京集配站 does not belong on the car to 杭州萧山
        scan("10000000003300010001");
        waitFor("the next-station check", () -> "该单下一站与调度单下一站不符合，是否发起货调？".equals(dialogMessage()));
        assertEquals(1, task().getAsJsonArray("scans").size());
    }

    @Test
    public void trayLoadedOntoTheTask() {
        LoadTaskScanActivity screen = openScanScreen();
        // a tray of this org going to 杭州萧山: its screen opens, 提交 loads what it holds
        scan("TP10000006");
        waitFor("the tray screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        LoadTrayWaybillActivity tray = startNext(screen, LoadTrayWaybillActivity.class);
        tray.findViewById(R.id.activity_scan_load_tray_details_submit_btn).performClick();
        confirm("确认提交");
        waitFor("the tray to be loaded", tray::isFinishing);
        assertEquals("[\"10000000000600020001\"]", task().getAsJsonArray("scans").toString());
        assertEquals("25", task().get("taskStatus").getAsString());
        assertEquals(TASK, BackendServer.state().find("trays", "trayNo", "TP10000006").get("loadDispatchNo").getAsString());
    }

    private LoadTaskScanActivity openScanScreen() {
        LoadTaskActivity list = openJob("/pad/loadTask", LoadTaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_load_task_recycler_view);
        waitFor("the task list", () -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        LoadTaskScanActivity screen = startNext(list, LoadTaskScanActivity.class);
        TextView waybills = screen.findViewById(R.id.activity_load_task_scan_waybill_piece_btn);
        waitFor("the task download", () -> "运单(0/1)".equals(waybills.getText().toString()));
        return screen;
    }

    private static void confirm(String message) {
        waitFor("the dialog " + message, () -> message.equals(dialogMessage()) && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
    }

    private static void clickRow(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        holder.itemView.performClick();
    }

    private static JsonObject task() {
        return BackendServer.state().find("dispatchPlans", "dispatchNo", TASK);
    }
}
