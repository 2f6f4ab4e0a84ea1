/*
 * Tests the in/out-stock task screen opened by its menu path. A tray scanned and then a goods-area
 * code puts it into stock only when the area's temperature matches the tray's. On the out-stock
 * tab, a tray and then a platform take it out and tie it to a load task, and a wrong platform or a
 * loaded piece on another car is questioned. The screen starts overlapping downloads, so
 * downloading() looks into the app's shared OkHttp client and reports whether a request to a path
 * is still running or queued.
 */
package com.valretro.pdaunity.activity.trayMove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.http.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.BackendServer;

/** 出入库任务: the in-stock task list, a tray put into a goods area of its temperature, a tray taken out of stock. */
public class TrayMoveJobTest extends AppTestBase {

    /**
     * The one tray with an in-stock task. tray() reads its server record.
     */
    private static final String TRAY = "TP10000031";

    @Test
    public void trayIntoStockFromTheMenu() {
        TrayMoveStorageFragmentActivity screen = openJob("/pda/trayMove", TrayMoveStorageFragmentActivity.class);
        TextView trays = screen.findViewById(R.id.fragment_tray_move_in_storage_tray_num_tv);
        TextView pieces = screen.findViewById(R.id.fragment_tray_move_in_storage_waybill_num_tv);
        waitFor("the in-stock tasks", () -> "1".equals(trays.getText().toString()));
        // The counts can reach "1" before every in-stock download is in. This waits for those
        // downloads to finish, idles the looper so their callbacks run, then checks the counts
        // again.
        waitFor("the in-stock downloads", () -> !downloading("/operates-service/pda/task/newList"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", trays.getText().toString());
        assertEquals("2", pieces.getText().toString());

        scan(TRAY);
        // a goods area of another temperature is refused, the one of the tray's takes it
        scan("LC+冷藏+冷藏一区+LC01+area");
        // The refusal is asserted without a wait, so it is already shown when the scan returns,
        // and the server record stays out of stock.
        assertEquals("温层不一致无法入库", ShadowToast.getTextOfLatestToast());
        assertFalse(tray().get("inStock").getAsBoolean());
        scan("LD+冷冻+冷冻一区+LD01+area");
        waitFor("the tray to go into stock", () -> "入库成功".equals(ShadowToast.getTextOfLatestToast()));
        // The tray's task leaves the list, and the server stores the area's LD01 code as the
        // tray's realNumberCode.
        assertEquals("0", trays.getText().toString());
        assertEquals(true, tray().get("inStock").getAsBoolean());
        assertEquals("LD01", tray().get("realNumberCode").getAsString());

        // a tray with no in-stock task
        scan("TP10000001");
        // A tray without an in-stock task is refused with a toast naming it.
        waitFor("the refusal", () -> "暂无TP10000001物资入库任务".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trayOutOfStockToTheLoadTask() {
        openOutTab();
        scan("TP10000032");
        scan("12+balcony");
        // The question about load information is only waited on, never answered. The server has
        // already taken the tray out and tied it to the load task.
        waitFor("the tray to leave stock", () -> "出库成功，是否产生装车信息？".equals(dialogMessage()));
        JsonObject tray = BackendServer.state().find("trays", "trayNo", "TP10000032");
        assertFalse(tray.get("inStock").getAsBoolean());
        assertEquals("DP202612140102", tray.get("outDispatchNo").getAsString());
    }

    @Test
    public void outStockTrayCheckedAgainstAnotherPlatformAndALoadedPiece() {
        openOutTab();
        // TP10000032 goes to 杭州萧山 from platform 12; no car loads at A01
        scan("TP10000032");
        scan("A01+balcony");
        waitFor("the platform check", () -> "货物下一站跟车辆下一站不符，请核实扫描月台号是否准确。".equals(dialogMessage()));
        // Answers the platform question so that the next scan reaches the screen.
        ScanSteps.confirm();
        // a piece loaded on the self-pickup car at A02, which goes to 上海浦东网点
        scan("10000000007100020001");
        // The next-station check is told apart from other dialogs by its platform view.
        waitFor("the next-station check", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_tray_move_next_station_platform_next_station_tv) != null);
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("货物下一站：杭州萧山分拨中心", ((TextView) check.findViewById(R.id.dialog_tray_move_next_station_tray_next_station_tv)).getText().toString());
        assertEquals("车辆下一站：上海浦东网点", ((TextView) check.findViewById(R.id.dialog_tray_move_next_station_platform_next_station_tv)).getText().toString());
        // After both checks the tray is still in stock on the server.
        assertTrue(BackendServer.state().find("trays", "trayNo", "TP10000032").get("inStock").getAsBoolean());
    }

    /** 出入库任务 opened from the menu, its 出库 tab with the one tray to take out. */
    private void openOutTab() {
        TrayMoveStorageFragmentActivity screen = openJob("/pda/trayMove", TrayMoveStorageFragmentActivity.class);
        TextView inTrays = screen.findViewById(R.id.fragment_tray_move_in_storage_tray_num_tv);
        waitFor("the in-stock tasks", () -> "1".equals(inTrays.getText().toString()));
        // the screen and its in-stock tab both download the in-stock tasks; the screen's answer turns back to the
        // in-stock tab, so all of them must be in before the out-stock tab is chosen
        waitFor("the in-stock downloads", () -> !downloading("/operates-service/pda/task/newList"));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.activity_tray_move_storage_fragment_out_btn).performClick();
        // The out tab's count view is looked up on each poll, because it is null until the tab's
        // view exists.
        waitFor("the out-stock tasks", () -> {
            TextView outTrays = screen.findViewById(R.id.fragment_tray_move_out_storage_tray_num_tv);
            return outTrays != null && "1".equals(outTrays.getText().toString());
        });
    }

    /** Whether a request to this path is still on its way through the app's shared OkHttp client. */
    private static boolean downloading(String path) {
        try {
            // Reads the private mOkHttpClient field by reflection to reach the client's
            // dispatcher.
            Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(OkHttpUtils.getInstance())).dispatcher();
            // Copies the running calls, then adds the queued ones, so a request counts whether or
            // not it has started.
            List<Call> calls = new ArrayList<>(dispatcher.runningCalls());
            calls.addAll(dispatcher.queuedCalls());
            for (Call call : calls) {
                // The encoded path is compared exactly, so a query string never affects the match.
                if (call.request().url().encodedPath().equals(path)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of returning a false "done".
            throw new AssertionError(e);
        }
    }

    private static JsonObject tray() {
        return BackendServer.state().find("trays", "trayNo", TRAY);
    }
}
