/*
 * Tests the 卸车任务 flow against BackendServer. The task list leads to the platform screen, where
 * scanning the right platform starts unloading and opens the scan screen; side screens for 差异,
 * revoke and tray binding open from there. Screens that go to the background are paused through
 * Instrumentation so that scans reach the screen in front. Checks read the plan and trays in
 * BackendServer's state as well as the labels. openTask, openSortingTask and clickRow are
 * package-visible, so other tests can reach the tasks the same way.
 */
package com.valretro.pdaunity.activity.taskUnload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.taskMissScan.TaskMissScanActivity;
import com.valretro.pdaunity.activity.taskRepeal.TaskRepealScanActivity;
import com.valretro.pdaunity.activity.taskUnload.adapter.UnloadTaskAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 卸车任务: task list -> platform check -> unload scan -> finish, and its rules. */
public class TaskUnloadJobTest extends AppTestBase {

    /**
     * TASK's car brought 3 pieces of waybill 100000000031. SUB1 and SUB2 are its pieces 0001 and
     * 0002 of 0003.
     */
    private static final String TASK = "DP202612140101";
    private static final String SUB1 = "10000000003100030001";
    private static final String SUB2 = "10000000003100030002";
    /** The task unloaded at the sorting line, its platform scanned already. */
    static final String SORTING_TASK = "DP202612140103";

    @Test
    public void unloadTaskFromTheMenu() {
        TaskUnloadScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_task_unload_scan_piece_tv);
        // The scanned label reads waybills/pieces and starts at 0/0.
        assertEquals("0/0", scanned.getText().toString());

        scan(SUB1);
        waitFor("the piece to be unloaded", () -> "1/1".equals(scanned.getText().toString()));
        assertEquals("[\"" + SUB1 + "\"]", task().getAsJsonArray("unloaded").toString());

        // a packing material that came with the car
        scan("ZAB001000002");
        TextView materials = screen.findViewById(R.id.activity_task_unload_scan_material_piece_btn);
        waitFor("the material to be unloaded", () -> "物资(1/1)".equals(materials.getText().toString()));
        // The material is kept in unloadedMaterials, apart from the pieces.
        assertEquals("[\"ZAB001000002\"]", task().getAsJsonArray("unloadedMaterials").toString());
        // 盘点 downloads the task again (the label is redrawn at its end): the material unloaded from it still counts
        materials.setText("");
        screen.findViewById(R.id.activity_task_unload_scan_inventory_btn).performClick();
        waitFor("the task download", () -> !materials.getText().toString().isEmpty());
        assertEquals("物资(1/1)", materials.getText().toString());

        // 差异: the two pieces of the waybill still on the car
        screen.findViewById(R.id.activity_task_unload_scan_miss_btn).performClick();
        // The scan screen is paused so that the next scan reaches the 差异 screen instead.
        new Instrumentation().callActivityOnPause(screen);
        TaskMissScanActivity miss = startNext(screen, TaskMissScanActivity.class);
        scan(SUB1);
        TextView missing = miss.findViewById(R.id.activity_query_miss_scan_show_num_tv);
        // Of 3 pieces, 1 is unloaded, so 3 - 1 = 2 pieces are missing.
        waitFor("the missing pieces", () -> "2".equals(missing.getText().toString()));
        miss.finish();
        // The 差异 screen is closed and the scan screen resumed by hand before 完成 is tapped.
        new Instrumentation().callActivityOnResume(screen);

        // 完成 with two pieces not arrived: the summary shows them, submit closes the task on the stand-in
        screen.findViewById(R.id.activity_task_unload_scan_finish_btn).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) summary.findViewById(R.id.dialog_task_unload_finish_un_arrival_piece_tv)).getText().toString());
        // the material arrived without being sent on the task
        assertEquals("1", ((TextView) summary.findViewById(R.id.dialog_task_unload_finish_material_un_send_piece_tv)).getText().toString());
        summary.findViewById(R.id.dialog_task_unload_finish_submit_btn).performClick();
        waitFor("the task to close", screen::isFinishing);
        assertEquals("60", task().get("taskStatus").getAsString());
        // The closed task is at taskStatus 60 and records the 2 pieces not arrived as
        // missingPieces.
        assertEquals(2, task().get("missingPieces").getAsInt());
    }

    @Test
    public void wrongPlatformAndRepeatedScanAreRefused() {
        UnloadTaskActivity list = openJob("/pda/unloadTask", UnloadTaskActivity.class);
        UnloadPlatformActivity platform = openPlatform(list);
        scan("A02+balcony");
        // A platform code for A02 is refused against the task's A01, and nothing is stored on the
        // plan.
        assertEquals("扫描的月台码为A02 与卸车任务月台号A01 不一致,请重新扫描", dialogMessage());
        assertNull(task().get("scanPlatformNo"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        // After the dialog is confirmed, the right platform is scanned on the same screen.
        TaskUnloadScanActivity screen = scanPlatform(platform);

        scan(SUB1);
        TextView scanned = screen.findViewById(R.id.activity_task_unload_scan_piece_tv);
        waitFor("the piece to be unloaded", () -> "1/1".equals(scanned.getText().toString()));
        scan(SUB1);
        // The repeat is refused at once; this screen's message puts a space after the number.
        assertEquals(SUB1 + " 此单已扫描，请勿重复扫描", ShadowToast.getTextOfLatestToast());
        // a code of no kind, then a sub-waybill number beyond the waybill's pieces
        scan("ABC123");
        assertEquals("请扫描正确的子单号或物资编码", ShadowToast.getTextOfLatestToast());
        scan("10000000003100030004");
        // The code 10000000003100030004 is piece 0004 of a waybill of 0003 pieces. It is refused,
        // after a request, as not fitting the rule.
        waitFor("the sub-waybill rule", () -> "请扫描符合规则的子单号".equals(ShadowToast.getTextOfLatestToast()));
        // None of the refused codes changed the plan's unloaded list.
        assertEquals(1, task().getAsJsonArray("unloaded").size());
    }

    @Test
    public void revokeTakesThePieceBackOnTheStandIn() {
        TaskUnloadScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_task_unload_scan_piece_tv);
        scan(SUB1);
        waitFor("the first piece", () -> "1/1".equals(scanned.getText().toString()));
        scan(SUB2);
        waitFor("the second piece", () -> "1/2".equals(scanned.getText().toString()));

        screen.findViewById(R.id.activity_task_unload_scan_repeal_btn).performClick();
        // the scan screen goes to the background, as it does on a device, and stops taking scans
        new Instrumentation().callActivityOnPause(screen);
        TaskRepealScanActivity repeal = startNext(screen, TaskRepealScanActivity.class);
        scan("10000000003100030003");
        // 0003 was never scanned on this task, so it cannot be revoked.
        assertEquals("该单号未被扫描或已上传，无法撤销扫描", ShadowToast.getTextOfLatestToast());
        // The toasts are cleared so the refusal cannot be read as the latest toast later.
        ShadowToast.reset();
        scan(SUB2);
        RecyclerView revoked = repeal.findViewById(R.id.activity_task_repeal_waybill_scan_list_view);
        waitFor("the piece to be listed for revoking", () -> revoked.getAdapter().getItemCount() == 1);
        repeal.findViewById(R.id.activity_task_repeal_waybill_scan_submit_btn).performClick();
        assertEquals("是否确认提交", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        waitFor("the revoke", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        // The revoke took SUB2 off the plan, leaving SUB1.
        assertEquals("[\"" + SUB1 + "\"]", task().getAsJsonArray("unloaded").toString());
    }

    @Test
    public void trayUnloadedWholeFromTheTask() {
        TaskUnloadScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_task_unload_scan_piece_tv);
        // a tray of this org that came on the car with the task's third piece: 一键卸车 unloads what it holds
        scan("TP10000033");
        waitFor("the tray question", () -> "物资和子单有绑定关系，是否逐件扫描".equals(dialogMessage()));
        // The cancel button picks the whole-tray unload over scanning piece by piece.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_cancel_btn).performClick();
        waitFor("the tray's piece to be counted", () -> "1/1".equals(scanned.getText().toString()));
        assertEquals("[\"10000000003100030003\"]", task().getAsJsonArray("unloaded").toString());
        JsonObject tray = BackendServer.state().find("trays", "trayNo", "TP10000033");
        assertEquals("S001", tray.get("currentOrgCode").getAsString());
        // The tray now belongs to org S001 and its subWaybills is emptied.
        assertEquals(0, tray.getAsJsonArray("subWaybills").size());
    }

    @Test
    public void trayBoundAndFilledOnTheBindScreen() {
        TaskUnloadScanActivity screen = openScanScreen();
        TrayUnloadWaybillScanActivity bind = openBindScreen(screen);
        TextView pieces = bind.findViewById(R.id.activity_tray_unload_waybill_scan_piece_count_tv);
        // an empty tray of this org is taken, then a piece of the car goes onto it
        scan("TP10000002");
        // The tray number field showing the scanned tray means the tray was taken.
        waitFor("the tray", () -> "TP10000002".equals(trayNo(bind)));
        scan(SUB1);
        waitFor("the piece on the tray", () -> "1".equals(pieces.getText().toString()));
        assertEquals("杭州萧山分拨中心",
                ((TextView) bind.findViewById(R.id.activity_tray_unload_waybill_scan_next_station_tv)).getText().toString());
        JsonObject tray = BackendServer.state().find("trays", "trayNo", "TP10000002");
        assertEquals("[\"" + SUB1 + "\"]", tray.getAsJsonArray("subWaybills").toString());
        assertEquals("S002", tray.get("endOrgCode").getAsString());
        assertEquals(TASK, tray.get("moveInDispatchNo").getAsString());
        // The piece on the tray is already unloaded on the plan. The tray takes its endOrgCode
        // S002 and the task's number as moveInDispatchNo.
        assertEquals("[\"" + SUB1 + "\"]", task().getAsJsonArray("unloaded").toString());

        // 提交: the scan screen counts the piece as unloaded
        bind.findViewById(R.id.activity_tray_unload_waybill_scan_submit_btn).performClick();
        assertEquals("确认物资TP10000002集货完成？", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        waitFor("the bind screen to close", bind::isFinishing);
        // Robolectric does not pass the finished screen's result back by itself. The result is
        // handed to the scan screen, which then counts the piece.
        shadowOf(screen).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        TextView scanned = screen.findViewById(R.id.activity_task_unload_scan_piece_tv);
        waitFor("the unloaded piece", () -> "1/1".equals(scanned.getText().toString()));
    }

    @Test
    public void sortingLinePiecesCollectedOntoATray() {
        TaskUnloadScanActivity screen = openSortingTask(openJob("/pda/unloadTask", UnloadTaskActivity.class));
        TrayUnloadWaybillScanActivity bind = openBindScreen(screen);
        TextView pieces = bind.findViewById(R.id.activity_tray_unload_waybill_scan_piece_count_tv);
        scan("TP10000001");
        waitFor("the tray", () -> "TP10000001".equals(trayNo(bind)));
        // one piece of the chute scanned: the whole chute of that sorting run goes onto the tray
        scan("10000000006100020001");
        // One piece scanned puts the whole chute of that sorting run on the tray: two pieces here.
        waitFor("the chute on the tray", () -> "2".equals(pieces.getText().toString()));
        assertEquals("集托成功", ShadowToast.getTextOfLatestToast());
        JsonObject tray = BackendServer.state().find("trays", "trayNo", "TP10000001");
        assertEquals("[\"10000000006100020001\",\"10000000006100020002\"]", tray.getAsJsonArray("subWaybills").toString());
        assertEquals("S002", tray.get("endOrgCode").getAsString());
        assertEquals("[\"10000000006100020001\",\"10000000006100020002\"]",
                BackendServer.state().find("dispatchPlans", "dispatchNo", SORTING_TASK).getAsJsonArray("unloaded").toString());
        scan("10000000006100020002");
        // The second piece is already on the tray, so scanning it is refused at once.
        assertEquals("10000000006100020002已扫描，请勿重复扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredLoginOnTheTaskListLeadsToTheLogin() {
        UnloadTaskActivity list = openJob("/pda/unloadTask", UnloadTaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_unload_task_recycler_view);
        waitFor("the task list", () -> rows.getAdapter().getItemCount() > 0);
        // the stand-in forgets every session; the list reloads when it comes back into view
        BackendServer.state().load();
        new Instrumentation().callActivityOnResume(list);
        waitFor("the relogin prompt", () -> "长时间未登录，当前登录信息已过期，请重新登录！".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** 物资绑定 in the title bar: the scan screen goes to the background and the bind screen opens. */
    private static TrayUnloadWaybillScanActivity openBindScreen(TaskUnloadScanActivity screen) {
        // The title bar's right text opens the bind screen. The scan screen is paused so later
        // scans reach the bind screen.
        screen.findViewById(R.id.top_right_tv).performClick();
        new Instrumentation().callActivityOnPause(screen);
        return startNext(screen, TrayUnloadWaybillScanActivity.class);
    }

    private static String trayNo(TrayUnloadWaybillScanActivity bind) {
        return ((TextView) bind.findViewById(R.id.activity_tray_unload_waybill_scan_tray_no_et)).getText().toString();
    }

    /** The sorting-line task from the menu: its platform is scanned, so the scan screen opens and downloads it. */
    static TaskUnloadScanActivity openSortingTask(UnloadTaskActivity list) {
        openTask(list, SORTING_TASK);
        TaskUnloadScanActivity screen = startNext(list, TaskUnloadScanActivity.class);
        TextView sent = screen.findViewById(R.id.activity_task_unload_scan_send_piece_unit_tv);
        // The sorting task carries one waybill of two pieces, so its sent label reads 1/2.
        waitFor("the task download", () -> sent.getText().toString().equals("1/2"));
        return screen;
    }

    private TaskUnloadScanActivity openScanScreen() {
        UnloadTaskActivity list = openJob("/pda/unloadTask", UnloadTaskActivity.class);
        // TASK has no platform scanned yet, so it passes through the platform screen first.
        return scanPlatform(openPlatform(list));
    }

    /** Waits for the row of that plan in the task list (rows come in no fixed order) and taps it. */
    static void openTask(UnloadTaskActivity list, String dispatchNo) {
        RecyclerView rows = list.findViewById(R.id.activity_unload_task_recycler_view);
        UnloadTaskAdapter adapter = (UnloadTaskAdapter) rows.getAdapter();
        // A one-element array lets the lambda store the found row. The loop keeps the last match,
        // and the wait repeats until the row appears.
        int[] row = {-1};
        waitFor("the task " + dispatchNo + " in the list", () -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (dispatchNo.equals(adapter.getItem(i).get(0).getDispatchNo())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        clickRow(rows, row[0]);
    }

    /** Taps the stand-in's task DP202612140101: no platform scanned yet, so the platform screen opens. */
    private UnloadPlatformActivity openPlatform(UnloadTaskActivity list) {
        openTask(list, TASK);
        UnloadPlatformActivity platform = startNext(list, UnloadPlatformActivity.class);
        // The prompt names the task's platform A01.
        assertEquals("请扫描A01号月台二维码",
                ((TextView) platform.findViewById(R.id.activity_unload_platform_no_tv)).getText().toString());
        return platform;
    }

    /** Scans the task's platform; the stand-in records it, unloading starts and the scan screen downloads the task. */
    private TaskUnloadScanActivity scanPlatform(UnloadPlatformActivity platform) {
        scan("A01+balcony");
        waitFor("the scan screen", () -> shadowOf(platform).peekNextStartedActivity() != null);
        // The platform scan is recorded on the plan as scanPlatformNo, and the task moves to
        // taskStatus 55.
        assertEquals("A01", task().get("scanPlatformNo").getAsString());
        assertEquals("55", task().get("taskStatus").getAsString());
        TaskUnloadScanActivity screen = startNext(platform, TaskUnloadScanActivity.class);
        TextView sent = screen.findViewById(R.id.activity_task_unload_scan_send_piece_unit_tv);
        // The sent label reading 1/3, one waybill of three pieces, marks the end of the task
        // download.
        waitFor("the task download", () -> sent.getText().toString().equals("1/3"));
        return screen;
    }

    static void clickRow(RecyclerView rows, int position) {
        // This is the same layout as LoadTaskJobTest's helper, but package-visible. The fixed
        // 1080x1920 layout makes the off-screen list bind the row's view holder before the tap.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        holder.itemView.performClick();
    }

    private static JsonObject task() {
        // Each call reads TASK's plan again from BackendServer's dispatchPlans.
        return BackendServer.state().find("dispatchPlans", "dispatchNo", TASK);
    }
}
