/*
 * Drives the load-task scan screen into its three side screens (the pieces not loaded, scan
 * revoke, and revoke with binding to a tray) and checks what each screen shows and what
 * BackendServer's state records afterwards. Every test starts from openScanScreen, which opens the
 * load-task list through openJob, taps the row of TASK and waits until the downloaded task is
 * drawn. AppTestBase's scan feeds codes in, and waitFor polls for results that arrive
 * asynchronously. Before a side screen starts, the scan screen is paused through Instrumentation
 * so that it stops taking scans, and it is resumed when a test goes back to it.
 */
package com.valretro.pdaunity.activity.taskLoad;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.activity.taskLoad.adapter.LoadTaskListAdapter;
import com.valretro.pdaunity.activity.taskRepeal.TaskRepealScanActivity;
import com.valretro.pdaunity.activity.taskMissScan.TaskLoadMissScanActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import server.BackendServer;

/** 装车任务, its side screens: 漏扫 (pieces of a waybill not loaded yet), 撤销 and 撤销并集托. */
public class LoadTaskSideScreensTest extends AppTestBase {

    /**
     * TASK is the dispatch plan tapped in the list. Every test loads SUB1 first, and SUB2 is never
     * loaded.
     */
    private static final String TASK = "DP202612140102";
    private static final String SUB1 = "10000000003200020001";
    private static final String SUB2 = "10000000003200020002";

    @Test
    public void missScanListsThePiecesNotLoaded() {
        // Loading SUB1 first is the precondition for every side screen here: the piece label reads
        // "1/1" only after the scan has been accepted.
        LoadTaskScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));

        screen.findViewById(R.id.activity_load_task_scan_miss_btn).performClick();
        // Without this pause the scan screen would still take the codes meant for the miss screen.
        new Instrumentation().callActivityOnPause(screen);
        TaskLoadMissScanActivity miss = startNext(screen, TaskLoadMissScanActivity.class);
        // An unknown waybill is refused with a toast naming it, and the real scan follows.
        scan("10000000009900010001");
        waitFor("the unknown waybill", () -> "运单10000000009900010001不存在".equals(ScanSteps.toast()));
        // Scanning SUB1 here lists the pieces of its waybill that are not loaded, so the count is
        // 1.
        scan(SUB1);
        TextView count = miss.findViewById(R.id.activity_task_load_miss_scan_show_num_tv);
        waitFor("the piece not loaded", () -> "1".equals(count.getText().toString()));
        RecyclerView rows = miss.findViewById(R.id.activity_task_load_miss_scan_list_view);
        // Tapping the only row shows its sub-waybill, and that sub-waybill is SUB2, the piece left
        // off the car.
        ScanSteps.clickRow(rows, 0);
        TextView sub = rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.activity_task_load_miss_scan_item_sub_waybill_no_tv);
        assertEquals(SUB2, sub.getText().toString());
    }

    @Test
    public void revokedPiecesAreBoundToATrayThatWaitsForStock() throws Exception {
        LoadTaskScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));

        LoadRepealBindTrayActivity repeal = openRepealBindTray(screen);
        // A piece scanned before any tray is refused at once, so the toast is checked without
        // waiting.
        scan(SUB1);
        assertEquals("请先扫描托盘号", ScanSteps.toast());
        scan("TP10000001");
        EditText trayNo = repeal.findViewById(R.id.activity_repeal_bind_scan_tray_no_et);
        waitFor("the tray", () -> "TP10000001".equals(trayNo.getText().toString()));
        scan(SUB1);
        TextView count = repeal.findViewById(R.id.activity_repeal_bind_tray_scan_piece_count_tv);
        waitFor("the piece to be revoked", () -> "1".equals(count.getText().toString()));
        // Submitting asks for confirmation first. ScanSteps.confirm returns the dialog text that
        // is checked here.
        repeal.findViewById(R.id.activity_repeal_bind_tray_submit_btn).performClick();
        assertEquals("确认提交", ScanSteps.confirm());
        waitFor("the revoke", () -> "撤销成功,是否直接入库？".equals(dialogMessage()));
        // After the revoke, the tray holds SUB1 and the plan's scans are empty: the piece moved
        // off the car and onto the tray.
        JsonObject tray = BackendServer.state().find("trays", "trayNo", "TP10000001");
        assertEquals("[\"" + SUB1 + "\"]", tray.getAsJsonArray("subWaybills").toString());
        assertEquals("[]", BackendServer.state().find("dispatchPlans", "dispatchNo", TASK).getAsJsonArray("scans").toString());

        // back on the load screen, 提交 warns of the tray not yet in stock
        repeal.finish();
        // Resuming lets the scan screen react again, after the revoke screen has finished.
        new Instrumentation().callActivityOnResume(screen);
        screen.findViewById(R.id.activity_load_task_scan_submit_btn).performClick();
        // Submitting the load now warns, because a revoked piece sits on a tray that is not yet in
        // stock.
        waitFor("the warning", () -> "存在撤销装车未入库运单,是否完成装车扫描？".equals(dialogMessage()));
    }

    @Test
    public void loadScanRevoked() {
        LoadTaskScanActivity screen = openScanScreen();
        TextView scanned = screen.findViewById(R.id.activity_load_task_scan_piece_tv);
        scan(SUB1);
        waitFor("the piece to be loaded", () -> "1/1".equals(scanned.getText().toString()));

        // 撤销: the piece scanned again, 提交 takes it off the task
        screen.findViewById(R.id.activity_load_task_scan_repeal_btn).performClick();
        new Instrumentation().callActivityOnPause(screen);
        // The revoke screen accepts only pieces this task has scanned.
        TaskRepealScanActivity repeal = startNext(screen, TaskRepealScanActivity.class);
        // SUB2 was never loaded, so the revoke refuses it.
        scan(SUB2);
        waitFor("the piece not loaded", () -> "该单号未被扫描或已上传，无法撤销扫描".equals(ScanSteps.toast()));
        scan(SUB1);
        TextView count = repeal.findViewById(R.id.activity_task_repeal_waybill_scan_show_num_tv);
        waitFor("the piece to be listed", () -> "1".equals(count.getText().toString()));
        repeal.findViewById(R.id.activity_task_repeal_waybill_scan_submit_btn).performClick();
        assertEquals("是否确认提交", ScanSteps.confirm());
        // The screen closes itself once the revoke succeeds, and the success toast is read only
        // after that.
        waitFor("the revoke", repeal::isFinishing);
        assertEquals("撤销成功", ScanSteps.toast());
        assertEquals("[]", BackendServer.state().find("dispatchPlans", "dispatchNo", TASK).getAsJsonArray("scans").toString());
    }

    @Test
    public void loadedMaterialRevoked() throws Exception {
        LoadTaskScanActivity screen = openScanScreen();
        // The materials button counts the loaded materials in its label, so "物资(1)" means one
        // material is on the car.
        TextView materials = screen.findViewById(R.id.activity_load_task_scan_material_piece_btn);
        scan("ZAB001000001");
        waitFor("the material to be loaded", () -> "物资(1)".equals(materials.getText().toString()));

        // on 撤销并集托 a loaded material is taken off the car at once
        openRepealBindTray(screen);
        scan("ZAB001000001");
        // A loaded material scanned on this screen asks to be revoked instead of being bound. The
        // expected text keeps its trailing space exactly.
        assertEquals("ZAB001000001已装车扫描，是否需要撤销扫描 ", ScanSteps.confirm());
        waitFor("the revoke", () -> "撤销成功".equals(ScanSteps.toast()));
        // The plan's materials list is empty after the revoke.
        assertEquals("[]", BackendServer.state().find("dispatchPlans", "dispatchNo", TASK).getAsJsonArray("materials").toString());
    }

    /** 更多 -> 撤销并集托 (0 箱签管理, 1 解绑, 2 温度照片, 3 撤销并集托, 4 货调). */
    private LoadRepealBindTrayActivity openRepealBindTray(LoadTaskScanActivity screen) throws Exception {
        screen.findViewById(R.id.activity_load_task_scan_more_btn).performClick();
        // The menu is a PopupWindow with its own window, so its list is not in the activity's view
        // tree. The popup is read from the private field by reflection to reach the list.
        Field field = LoadTaskScanActivity.class.getDeclaredField("mMoreItemPopupWindow");
        field.setAccessible(true);
        ScanSteps.clickRow(((PopupWindow) field.get(screen)).getContentView().findViewById(R.id.popup_window_layout_list_view), 3);
        // Pausing the scan screen stops it taking the scans meant for the screen that opens next.
        new Instrumentation().callActivityOnPause(screen);
        return startNext(screen, LoadRepealBindTrayActivity.class);
    }

    private LoadTaskScanActivity openScanScreen() {
        LoadTaskActivity list = openJob("/pad/loadTask", LoadTaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_load_task_recycler_view);
        // 装车任务 lists DP202612140102 and the self-pickup task DP202612140104
        waitFor("the task list", () -> rows.getAdapter().getItemCount() == 2);
        LoadTaskListAdapter adapter = (LoadTaskListAdapter) rows.getAdapter();
        // The first item of row 0 decides the row: if it is TASK, row 0 is tapped, otherwise row
        // 1.
        ScanSteps.clickRow(rows, TASK.equals(adapter.getItem(0).get(0).getDispatchNo()) ? 0 : 1);
        LoadTaskScanActivity screen = startNext(list, LoadTaskScanActivity.class);
        TextView waybills = screen.findViewById(R.id.activity_load_task_scan_waybill_piece_btn);
        // The waybill label reads "运单(0/1)" only once the task is downloaded: one waybill, none of
        // it loaded.
        waitFor("the task download", () -> "运单(0/1)".equals(waybills.getText().toString()));
        return screen;
    }
}
