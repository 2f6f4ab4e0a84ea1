/*
 * Exercises the screens that branch off the load and unload scan screens: the 更多 menu, revoke, bag
 * management, temperature change, the bag offer and interception. Each test reaches a scan screen
 * through openLoading or openUnloading, then checks both the screen and the records in
 * BackendServer.state(). Those records are the plans, the bags, the S001 stock and the intercepts.
 * Results of child screens are handed back with receiveResult where the parent must react to them.
 * Scans that start a server call wait for ready(...) before the next one.
 */
package com.valretro.pdaunity.activity.stowage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.MenuRoutes;
import com.valretro.pdaunity.activity.packet.PacketWaybillActivity;
import com.valretro.pdaunity.activity.packet.RepealPacketScanActivity;
import com.valretro.pdaunity.activity.stowage.load.RealLoadScanActivity;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanActivity;
import com.valretro.pdaunity.activity.stowage.task.PreStowagePlanActivity;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadScanDispatchBatchActivity;
import com.valretro.pdaunity.activity.stowage.temperature.ChangeTemperatureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.BackendServer;

/** 实时装车/实时卸车 side screens reached from the load and unload scan screens (更多 menu, revoke, bags), against the stand-in. */
public class StowageSideScreensTest extends StowageTestBase {

    /**
     * The load plan's bag holds one piece, BAG_PIECE, and the car plan's bag holds its third
     * piece. The tests below rely on these pairings.
     */
    private static final String LOAD_PLAN = "DP202612140000001";
    private static final String BAG = "B20261214000001";
    private static final String BAG_PIECE = "10000000000100030003";
    private static final String UNLOAD_PLAN = "DP202612140000004";
    private static final String UNLOAD_PIECE = "10000000000500020001";
    /** The car from 上海浦东网点 whose third piece came in the finished bag B20261214000002. */
    private static final String CAR_PLAN = "DP202612140101";
    private static final String CAR_BAG = "B20261214000002";
    private static final String CAR_BAG_PIECE = "10000000003100030003";

    /**
     * 集包装车: a loaded bag is managed from 更多; its piece scanned is marked for removal, undone on the
     * revoke screen, marked again, and the removal takes it off the plan and out of the bag.
     */
    @Test
    public void bagLoadingRemovesPieceFromPlan() throws Exception {
        RealLoadScanActivity load = openLoading();
        // Scanning the bag loads its piece onto the plan, and the summary dialog must be closed
        // before the 更多 menu can be used.
        scan(BAG);
        waitFor("the bag summary", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_packet_info_show_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_packet_info_show_btn).performClick();
        assertEquals("[\"" + BAG_PIECE + "\"]", plan().getAsJsonArray("scans").toString());

        PacketWaybillActivity packet = more(load, 2, PacketWaybillActivity.class);
        scan(BAG);
        waitFor("the bag", () -> BAG.equals(text(packet, R.id.activity_packet_waybill_no_et)) && ready(packet));
        // On the bag screen, scanning a piece only marks it for removal. The count becomes 1 while
        // the plan is left untouched.
        scan(BAG_PIECE);
        assertEquals("1", text(packet, R.id.activity_packet_waybill_scan_delete_num_tv));

        packet.findViewById(R.id.activity_packet_waybill_repeal_btn).performClick();
        // The request intent is kept so the revoke screen's result can be delivered back to the
        // bag screen below.
        Intent request = shadowOf(packet).peekNextStartedActivity();
        RepealPacketScanActivity repeal = next(packet, RepealPacketScanActivity.class);
        scan(BAG_PIECE);
        assertEquals(1, rows(repeal, R.id.activity_repeal_scan_list_view));
        repeal.findViewById(R.id.top_back_iv).performClick();
        // The revoke screen is paused and its result delivered, then the bag screen is resumed.
        // The deletion count reads 0 only after that resume, and the plan still holds the piece.
        screens.remove(repeal).pause();
        shadowOf(packet).receiveResult(request, shadowOf(repeal).getResultCode(), shadowOf(repeal).getResultIntent());
        screens.get(packet).resume();
        assertEquals("0", text(packet, R.id.activity_packet_waybill_scan_delete_num_tv));
        assertEquals(1, plan().getAsJsonArray("scans").size());

        // The piece is marked again, and only the execute takes it off the plan and empties the
        // bag's hewbNos.
        scan(BAG_PIECE);
        packet.findViewById(R.id.activity_packet_waybill_execute_btn).performClick();
        waitFor("the removal", () -> "包内子单管理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, plan().getAsJsonArray("scans").size());
        assertEquals(new JsonArray(), BackendServer.state().find("bags", "bagNo", BAG).getAsJsonArray("hewbNos"));
        packet.findViewById(R.id.top_back_iv).performClick();
        // Leaving the bag screen after a removal returns RESULT_OK to the load screen.
        assertEquals(Activity.RESULT_OK, shadowOf(packet).getResultCode());
    }

    /** 温层变更: no photo is refused on the screen; with a cargo photo the upload is recorded on the plan. */
    @Test
    public void temperatureChangePhotosUploaded() throws Exception {
        RealLoadScanActivity load = openLoading();
        ChangeTemperatureActivity change = more(load, 1, ChangeTemperatureActivity.class);
        // The temperature screen's execute button uses the same id as the seal task screen's
        // button.
        change.findViewById(R.id.activity_seal_task_plan_execute_btn).performClick();
        // Without a photo the refusal toast is shown at once, and no upload is made.
        assertEquals("请拍摄车厢货物或隔温板照片", ShadowToast.getTextOfLatestToast());
        takePhoto(change, R.id.activity_change_temperature_cargo_photo_recycler);
        change.findViewById(R.id.activity_seal_task_plan_execute_btn).performClick();
        waitFor("the upload", () -> change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The upload is appended as the plan's last file record, with the load business type and
        // one cargo photo URL. The plan stays at taskStatus 25.
        JsonArray records = plan().getAsJsonArray("fileRecords");
        JsonObject record = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("REAL_LOAD_SCAN", record.get("businessType").getAsString());
        assertEquals(1, record.getAsJsonArray("carrCargoUrlList").size());
        assertEquals("25", plan().get("taskStatus").getAsString());
    }

    /** 撤销: an unloaded piece scanned on the revoke screen and submitted is no longer unloaded. */
    @Test
    public void unloadRevokeTakesPieceBack() {
        RealUnloadScanDispatchBatchActivity unload = openUnloading(UNLOAD_PLAN);
        scan(UNLOAD_PIECE);
        waitFor("the unload", () -> unloadPlan().getAsJsonArray("unloaded").size() == 1 && ready(unload));
        unload.findViewById(R.id.top_right_tv).performClick();
        RepealScanActivity repeal = next(unload, RepealScanActivity.class);
        scan(UNLOAD_PIECE);
        waitFor("the piece to revoke", () -> rows(repeal, R.id.activity_repeal_scan_list_view) == 1 && ready(repeal));
        // Submitting the revoke empties the unloaded array again, and the screen finishes with
        // RESULT_OK.
        repeal.findViewById(R.id.activity_repeal_scan_submit_btn).performClick();
        waitFor("the revoke", () -> repeal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(repeal).getResultCode());
        assertEquals(new JsonArray(), unloadPlan().getAsJsonArray("unloaded"));
    }

    /** 一键卸包: a piece of a finished bag offers the bag; unloading it unloads every piece and stocks the waybill. */
    @Test
    public void finishedBagUnloadedWhole() {
        // A finished bag (bagStatus 2) holding both pieces of waybill 100000000005 is added to the
        // server's bags before the screen opens. The scan below then finds the piece inside a bag.
        JsonObject bag = new JsonObject();
        bag.addProperty("bagNo", "B20261214000009");
        bag.addProperty("bagStatus", 2);
        bag.addProperty("bagType", 1);
        bag.addProperty("createdOrgCode", "S002");
        JsonArray pieces = new JsonArray();
        pieces.add(UNLOAD_PIECE);
        pieces.add("10000000000500020002");
        bag.add("hewbNos", pieces);
        BackendServer.state().list("bags").add(bag);

        RealUnloadScanDispatchBatchActivity unload = openUnloading(UNLOAD_PLAN);
        scan(UNLOAD_PIECE);
        // On this offer, the dialog's no button unloads the whole bag.
        bagOffer("当前子单存在B20261214000009包内，是否卸包/拆包").findViewById(R.id.dialog_un_packet_layout_no_btn).performClick();
        waitFor("the bag unload", () -> unloadPlan().getAsJsonArray("unloaded").size() == 2 && ready(unload));
        // Both bag pieces are recorded as unloaded in bag order, and waybill 100000000005 enters
        // S001 stock.
        assertEquals(pieces, unloadPlan().getAsJsonArray("unloaded"));
        assertTrue(BackendServer.state().object("orgStocks").getAsJsonArray("S001").toString().contains("100000000005"));
    }

    /** 一键拆包: a loose piece of a finished bag offers the bag; unpacked here, the piece then loads alone. */
    @Test
    public void bagUnpackedWhileLoading() {
        RealLoadScanActivity load = openLoading();
        scan(BAG_PIECE);
        // The yes button unpacks the bag. The unpack loads nothing and asks for the piece to be
        // scanned again.
        bagOffer("当前子单存在" + BAG + "包内，是否装包/拆包").findViewById(R.id.dialog_un_packet_layout_yes_btn).performClick();
        waitFor("the unpack", () -> ("当前子单对应的包:" + BAG + " 已拆包，请重新扫描子单").equals(ShadowToast.getTextOfLatestToast()) && ready(load));
        JsonObject bag = BackendServer.state().find("bags", "bagNo", BAG);
        // Unpacking sets bagStatus 3, empties hewbNos and records S001 as the unpacking org.
        assertEquals(3, bag.get("bagStatus").getAsInt());
        assertEquals(new JsonArray(), bag.getAsJsonArray("hewbNos"));
        assertEquals("S001", bag.get("unpackOrgCode").getAsString());
        assertEquals(0, plan().getAsJsonArray("scans").size());

        // With the bag gone, the same piece loads on its own.
        scan(BAG_PIECE);
        waitFor("the loose load", () -> plan().getAsJsonArray("scans").size() == 1 && ready(load));
        assertEquals("[\"" + BAG_PIECE + "\"]", plan().getAsJsonArray("scans").toString());
    }

    /** 一键拆包: a piece of a bag the car brought offers the bag; unpacked here, the piece then unloads alone. */
    @Test
    public void bagUnpackedWhileUnloading() {
        RealUnloadScanDispatchBatchActivity unload = openUnloading(CAR_PLAN);
        scan(CAR_BAG_PIECE);
        bagOffer("当前子单存在" + CAR_BAG + "包内，是否卸包/拆包").findViewById(R.id.dialog_un_packet_layout_yes_btn).performClick();
        // Unpacking while unloading follows the same rules as while loading: status 3, unpacked by
        // S001, and nothing unloaded until the piece is scanned again.
        waitFor("the unpack", () -> ("当前子单对应的包:" + CAR_BAG + " 已拆包，请重新扫描子单").equals(ShadowToast.getTextOfLatestToast()) && ready(unload));
        JsonObject bag = BackendServer.state().find("bags", "bagNo", CAR_BAG);
        assertEquals(3, bag.get("bagStatus").getAsInt());
        assertEquals("S001", bag.get("unpackOrgCode").getAsString());
        assertEquals(0, carPlan().getAsJsonArray("unloaded").size());

        scan(CAR_BAG_PIECE);
        waitFor("the loose unload", () -> carPlan().getAsJsonArray("unloaded").size() == 1 && ready(unload));
        assertEquals("[\"" + CAR_BAG_PIECE + "\"]", carPlan().getAsJsonArray("unloaded").toString());
    }

    /** 拦截: a piece of an intercepted waybill is refused by the server; confirming reports the interception. */
    @Test
    public void interceptedPieceRefusedAndReported() {
        RealLoadScanActivity load = openLoading();
        scan("10000000004700010001");
        // The wait checks that the dialog is showing and carries the message view, because an
        // earlier dialog may still be the latest one.
        waitFor("the intercept message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_custom_layout_message_tv) != null
                    && "运单100000000047已被拦截（客户要求拦截），不可装车".equals(
                    ((TextView) d.findViewById(R.id.dialog_custom_layout_message_tv)).getText().toString());
        });
        // An intercepted piece is never added to the plan's scans.
        assertEquals(0, plan().getAsJsonArray("scans").size());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        JsonObject intercept = BackendServer.state().find("intercepts", "waybillNo", "100000000047");
        // Confirming reports the interception. The intercept record turns INTERCEPTED, and its
        // first action is logged against S001.
        waitFor("the report", () -> "INTERCEPTED".equals(intercept.get("status").getAsString()) && ready(load));
        assertEquals("S001", intercept.getAsJsonArray("actions").get(0).getAsJsonObject().get("orgCode").getAsString());
    }

    // ---- helpers ----

    /** The seeded load plan, already loading, opened from the menu on its scan screen. */
    private RealLoadScanActivity openLoading() {
        // taskStatus is set to 25 before login, so execute opens the scan screen directly. The
        // plan's two pre-stowed waybills are listed before the screen is returned.
        plan().addProperty("taskStatus", "25");
        MenuFragmentActivity menu = login(USER, PASSWORD);
        MenuRoutes.open(menu, "/pda/pdaLoadScan");
        PreStowagePlanActivity plans = next(menu, PreStowagePlanActivity.class);
        scan(LOAD_PLAN);
        waitFor("the plan", () -> "杭州萧山分拨中心".equals(text(plans, R.id.activity_pre_stowage_plan_station_tv)));
        plans.findViewById(R.id.activity_pre_stowage_plan_execute_btn).performClick();
        RealLoadScanActivity load = next(plans, RealLoadScanActivity.class);
        waitFor("the pre-stowed waybills", () -> rows(load, R.id.activity_real_load_scan_waybill_recycler_view) == 2 && ready(load));
        return load;
    }

    private static JsonObject unloadPlan() {
        return plan(UNLOAD_PLAN);
    }

    private static JsonObject carPlan() {
        return plan(CAR_PLAN);
    }

    /** Waits for the offer of the bag that holds the scanned piece (一键装包/卸包 or 一键拆包) and checks its message. */
    private static Dialog bagOffer(String message) {
        // Only a showing dialog that has the yes button is taken as the bag offer, which keeps
        // other dialogs from matching.
        waitFor("the bag offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_un_packet_layout_yes_btn) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) offer.findViewById(R.id.dialog_un_packet_layout_message_tv)).getText().toString());
        return offer;
    }

    /** Picks a row of the load screen's 更多 menu (0 装卸工变更, 1 温层变更, 2 集包装车). */
    private <T extends Activity> T more(RealLoadScanActivity load, int row, Class<T> screen) throws Exception {
        load.findViewById(R.id.activity_real_load_scan_more_btn).performClick();
        // The popup is held in a private field of RealLoadScanActivity and is not reachable
        // through the activity's views, so reflection reads it by name. The row index picks the
        // menu entry.
        Field field = RealLoadScanActivity.class.getDeclaredField("mMoreItemPopupWindow");
        field.setAccessible(true);
        clickRow(((PopupWindow) field.get(load)).getContentView().findViewById(R.id.popup_window_layout_list_view), row);
        return next(load, screen);
    }

    private static JsonObject plan() {
        return plan(LOAD_PLAN);
    }
}
