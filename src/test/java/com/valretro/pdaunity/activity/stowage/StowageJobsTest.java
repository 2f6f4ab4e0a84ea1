/*
 * Runs the stowage jobs of the app end to end under Robolectric. Each test opens a job by its menu
 * path, feeds scans and taps, and follows each started activity to the next screen. It checks both
 * what the screens show and what BackendServer's state records on the dispatch plan, read through
 * plan(...). A test can write a taskStatus onto a plan before opening a screen, so the flow starts
 * part way through. Server answers come back after the tap or scan, so most checks go through
 * waitFor with a condition that must come to hold. Screens are paused and resumed through the
 * inherited screens collection, keyed by activity.
 */
package com.valretro.pdaunity.activity.stowage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.personnel.OperatingPersonnelMultiSelectActivity;
import com.valretro.pdaunity.activity.stowage.end.TaskEndScanTakePicActivity;
import com.valretro.pdaunity.activity.stowage.load.RealLoadPersonnelPictureActivity;
import com.valretro.pdaunity.activity.stowage.load.RealLoadScanActivity;
import com.valretro.pdaunity.activity.stowage.miss.QueryMissScanActivity;
import com.valretro.pdaunity.activity.stowage.repeal.RepealScanActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealCheckUnloadScanActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealSendLoadScanActivity;
import com.valretro.pdaunity.activity.stowage.seal.SealTaskActivity;
import com.valretro.pdaunity.activity.stowage.seal.SearCollateActivity;
import com.valretro.pdaunity.activity.stowage.task.PreStowagePlanActivity;
import com.valretro.pdaunity.activity.stowage.task.RealUnloadTaskActivity;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadPersonnelPictureActivity;
import com.valretro.pdaunity.activity.stowage.unload.RealUnloadScanDispatchBatchActivity;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 实时装车, 实时卸车, 封签发车, 封签核对, from the menu against the backend stand-in. */
public class StowageJobsTest extends StowageTestBase {

    /**
     * Seed plans, one per flow: LOAD_PLAN is loaded, SEAL_PLAN sealed, CHECK_PLAN seal-checked and
     * UNLOAD_PLAN unloaded. LOAD_PLAN also serves as another org's plan in the unload rules. Tests
     * that need a later stage set taskStatus on the plan themselves.
     */
    private static final String LOAD_PLAN = "DP202612140000001";
    private static final String SEAL_PLAN = "DP202612140000002";
    private static final String CHECK_PLAN = "DP202612140000003";
    private static final String UNLOAD_PLAN = "DP202612140000004";
    /** The car 沪A10001 from 上海浦东网点 with 3 pieces of 100000000031 (the 卸车任务 of the seed). */
    private static final String CAR_PLAN = "DP202612140101";

    /** 实时装车: plan by number, loaders, a load platform and photos, two sub-waybills loaded, load finished, then to sealing. */
    @Test
    public void realLoadFromPlanToSeal() throws Exception {
        // The plan number is scanned, not typed. The station label filling with the plan's station
        // is the sign that the lookup has come back.
        PreStowagePlanActivity plans = open("/pda/pdaLoadScan", PreStowagePlanActivity.class);
        scan(LOAD_PLAN);
        waitFor("the plan", () -> "杭州萧山分拨中心".equals(text(plans, R.id.activity_pre_stowage_plan_station_tv)));
        // The plan screen lists a single row for this plan.
        assertEquals(1, rows(plans, R.id.activity_pre_stowage_plan_recycler_view));
        // 执行 leads to the personnel and photo screen because the seeded plan has not started
        // loading. In loadPlanAndScanRules a plan already at taskStatus 25 skips this screen.
        plans.findViewById(R.id.activity_pre_stowage_plan_execute_btn).performClick();

        RealLoadPersonnelPictureActivity personnel = next(plans, RealLoadPersonnelPictureActivity.class);
        assertEquals("沪A12345", text(personnel, R.id.activity_real_load_personnel_picture_car_no_tv));
        choosePlatform(personnel, R.id.activity_real_load_personnel_picture_platform_no_tv, "A02", "A03");
        addLoader(personnel, R.id.activity_real_load_personnel_picture_add_personnel_tv);
        takePhoto(personnel, R.id.activity_real_load_personnel_picture_car_preCool_photo_recycler);
        takePhoto(personnel, R.id.activity_real_load_personnel_picture_car_box_photo_recycler);
        personnel.findViewById(R.id.activity_real_load_personnel_picture_plan_execute_btn).performClick();
        // The next screen only starts once the server has accepted the loaders and photos. The
        // plan is read after that wait; by then it must be at taskStatus 25 with one entry in
        // operateManList.
        waitFor("the scan screen", () -> shadowOf(personnel).peekNextStartedActivity() != null);
        assertEquals("25", plan(LOAD_PLAN).get("taskStatus").getAsString());
        assertEquals("[\"13800000005-陈刚\"]", plan(LOAD_PLAN).get("operateManList").toString());

        RealLoadScanActivity load = next(personnel, RealLoadScanActivity.class);
        // Both pre-stowed waybills must be listed before the first scan, so the scan reaches a
        // screen that has its data.
        waitFor("the pre-stowed waybills", () -> rows(load, R.id.activity_real_load_scan_waybill_recycler_view) == 2);
        scan("10000000000100030001");
        // The scan count on the plan shows the server recorded the first sub-waybill. ready(load)
        // is also awaited so the second scan reaches a screen that is done with the first.
        waitFor("the first load", () -> plan(LOAD_PLAN).getAsJsonArray("scans").size() == 1 && ready(load));
        // After a load the screen shows the next station, here the same station the plan screen
        // showed.
        waitFor("the next station", () -> "杭州萧山分拨中心".equals(text(load, R.id.activity_real_load_scan_next_station_tv)));
        scan("10000000000100030002");
        // The second sub-waybill of waybill 100000000001 brings the plan's scans to two.
        waitFor("the second load", () -> plan(LOAD_PLAN).getAsJsonArray("scans").size() == 2);

        // 提交 starts the end-photo screen only after the server replies, hence the wait before
        // taking it.
        load.findViewById(R.id.activity_real_load_scan_submit_btn).performClick();
        waitFor("the end photos", () -> shadowOf(load).peekNextStartedActivity() != null);
        TaskEndScanTakePicActivity end = next(load, TaskEndScanTakePicActivity.class);
        takePhoto(end, R.id.activity_task_end_scan_take_pic_car_box_photo_recycler);
        end.findViewById(R.id.activity_task_end_scan_take_pic_plan_execute_btn).performClick();
        // The two dialogs come in this order. The first finishes loading, after which the plan is
        // at taskStatus 30; the second accepts sealing, which starts the seal screen from the end
        // screen.
        confirm("是否装车完成");
        confirm("是否需要封签发车");
        assertEquals("30", plan(LOAD_PLAN).get("taskStatus").getAsString());
        next(end, SealSendLoadScanActivity.class);
    }

    /** 实时卸车: the car's plan by number, an unload platform, unloaders and photos, two sub-waybills unloaded, unloading finished. */
    @Test
    public void realUnloadFromPlanToFinish() throws Exception {
        RealUnloadTaskActivity task = open("/pda/unloadScan", RealUnloadTaskActivity.class);
        scan(UNLOAD_PLAN);
        // A single row is the car's plan; the station is read only after it has appeared.
        waitFor("the plan", () -> rows(task, R.id.activity_real_unload_layout_recycler_view) == 1);
        assertEquals("杭州萧山分拨中心", text(task, R.id.activity_real_unload_layout_station_tv));
        task.findViewById(R.id.activity_real_unload_layout_execute_btn).performClick();
        // 执行 raises a dialog first, and its confirm button leads on to the personnel screen. The
        // dialog uses the same layout as the one in the seal check flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn).performClick();

        RealUnloadPersonnelPictureActivity personnel = next(task, RealUnloadPersonnelPictureActivity.class);
        choosePlatform(personnel, R.id.activity_real_unload_personnel_picture_platform_no_tv, "A01", "A03");
        addLoader(personnel, R.id.activity_real_unload_personnel_picture_add_personnel_tv);
        takePhoto(personnel, R.id.activity_real_unload_personnel_picture_cargo_photo_recycler);
        takePhoto(personnel, R.id.activity_real_unload_personnel_picture_cargo_temperature_photo_recycler);
        takePhoto(personnel, R.id.activity_real_unload_personnel_picture_car_box_temperature_photo_recycler);
        personnel.findViewById(R.id.activity_real_unload_personnel_picture_plan_execute_btn).performClick();
        waitFor("the scan screen", () -> shadowOf(personnel).peekNextStartedActivity() != null);
        // Once the unload platform, unloaders and three photo kinds are accepted, the plan is at
        // taskStatus 55.
        assertEquals("55", plan(UNLOAD_PLAN).get("taskStatus").getAsString());

        // back from the scan screen: the sent photos are deleted, so 执行 asks for new ones and goes on with them
        RealUnloadScanDispatchBatchActivity first = next(personnel, RealUnloadScanDispatchBatchActivity.class);
        // ready(first) is awaited so the back press reaches a screen that has finished loading its
        // waybill.
        waitFor("the carried waybill", () -> rows(first, R.id.activity_real_unload_scan_waybill_recycler_view) == 1 && ready(first));
        // The back press alone does not bring the personnel screen forward here. The test pauses
        // the scan screen itself and resumes the personnel screen before tapping 执行 again.
        first.onBackPressed();
        screens.remove(first).pause();
        screens.get(personnel).resume();
        personnel.findViewById(R.id.activity_real_unload_personnel_picture_plan_execute_btn).performClick();
        // The toast asks for the first photo kind again, which shows the photos sent before were
        // cleared from the screen.
        assertEquals("请上传车厢货物照片", ShadowToast.getTextOfLatestToast());
        takePhoto(personnel, R.id.activity_real_unload_personnel_picture_cargo_photo_recycler);
        takePhoto(personnel, R.id.activity_real_unload_personnel_picture_cargo_temperature_photo_recycler);
        takePhoto(personnel, R.id.activity_real_unload_personnel_picture_car_box_temperature_photo_recycler);
        personnel.findViewById(R.id.activity_real_unload_personnel_picture_plan_execute_btn).performClick();
        waitFor("the scan screen again", () -> shadowOf(personnel).peekNextStartedActivity() != null);

        // A fresh scan screen is taken; the first instance was already removed from screens.
        RealUnloadScanDispatchBatchActivity unload = next(personnel, RealUnloadScanDispatchBatchActivity.class);
        waitFor("the carried waybill", () -> rows(unload, R.id.activity_real_unload_scan_waybill_recycler_view) == 1);
        scan("10000000000500020001");
        // Unloaded pieces are recorded in the plan's unloaded list, one entry per sub-waybill.
        waitFor("the first unload", () -> plan(UNLOAD_PLAN).getAsJsonArray("unloaded").size() == 1 && ready(unload));
        scan("10000000000500020002");
        waitFor("the second unload", () -> plan(UNLOAD_PLAN).getAsJsonArray("unloaded").size() == 2);
        // The waybill number is the first twelve digits of the scanned sub-waybills. After
        // unloading, that number must appear in org S001's stock list in orgStocks.
        assertTrue(BackendServer.state().object("orgStocks").getAsJsonArray("S001").toString().contains("100000000005"));

        unload.findViewById(R.id.activity_real_unload_scan_submit_btn).performClick();
        confirm("是否确定卸车完成?");
        // The closing status is set after the confirm's request returns, so it is waited for, not
        // asserted at once.
        waitFor("the end of unloading", () -> "60".equals(plan(UNLOAD_PLAN).get("taskStatus").getAsString()));
    }

    /** 封签发车: plan found by number, a used seal refused, a new seal and a photo, the plan departs sealed. */
    @Test
    public void sealAndDepart() throws Exception {
        SealTaskActivity task = open("/pda/SealScan", SealTaskActivity.class);
        scan(SEAL_PLAN);
        // The seal plan is found by its number; one row means the lookup returned it.
        waitFor("the plan", () -> rows(task, R.id.activity_seal_task_plan_recycler_view) == 1);
        assertEquals("南京集配站", text(task, R.id.activity_seal_task_plan_station_tv));
        task.findViewById(R.id.activity_seal_task_plan_execute_btn).performClick();

        SealSendLoadScanActivity seal = next(task, SealSendLoadScanActivity.class);
        // SL000001 is refused as a used seal. Its dialog has to be confirmed before the next seal
        // is scanned.
        scan("SL000001");
        confirm("此SL000001封签已使用，请更换封签。");
        scan("SL100001");
        // Only the accepted seal is listed, as one row.
        waitFor("the seal in the list", () -> rows(seal, R.id.activity_seal_send_load_scan_recycler_view) == 1);
        takePhoto(seal, R.id.activity_seal_send_load_scan_photo_recycler);
        seal.findViewById(R.id.activity_seal_send_load_scan_execute_btn).performClick();
        // The success toast marks the end of the departure request; the plan is read only after
        // it.
        waitFor("the departure", () -> "封签发车成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sealed = plan(SEAL_PLAN);
        // The refused seal is not kept: sealNoList holds only SL100001. Exactly one photo is in
        // the first file record's sealUrlList.
        assertEquals("35", sealed.get("taskStatus").getAsString());
        assertEquals("[\"SL100001\"]", sealed.get("sealNoList").toString());
        assertEquals(1, sealed.getAsJsonArray("fileRecords").get(0).getAsJsonObject().getAsJsonArray("sealUrlList").size());
    }

    /** 封签核对: the arrived car's plan by number, both seals checked with a photo, then the offer to unload. */
    @Test
    public void sealCheckThenUnload() throws Exception {
        SearCollateActivity search = open("/pda/sealCheck", SearCollateActivity.class);
        scan(CHECK_PLAN);
        waitFor("the plan", () -> rows(search, R.id.activity_seal_collate_task_plan_recycler_view) == 1);
        assertEquals("杭州萧山分拨中心", text(search, R.id.activity_seal_collate_task_plan_station_tv));
        search.findViewById(R.id.activity_seal_collate_task_plan_execute_btn).performClick();
        // As in the unload flow, 执行 raises a dialog whose confirm button leads on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn).performClick();

        SealCheckUnloadScanActivity check = next(search, SealCheckUnloadScanActivity.class);
        scan("SL000001");
        scan("SL000002");
        // Both seals are listed straight after their scans, with no wait, so adding a seal row
        // does not wait on the server.
        assertEquals(2, rows(check, R.id.activity_seal_check_unload_scan_recycler_view));
        takePhoto(check, R.id.activity_seal_check_unload_scan_photo_recycler);
        check.findViewById(R.id.activity_seal_check_unload_scan_execute_btn).performClick();
        // Confirming 是否开始卸车操作 both records the check and starts the unload personnel screen.
        confirm("是否开始卸车操作");
        JsonObject checked = plan(CHECK_PLAN);
        assertEquals("50", checked.get("taskStatus").getAsString());
        // One sealCheckList entry is kept per scanned seal, and the first is marked NORMAL.
        assertEquals(2, checked.getAsJsonArray("sealCheckList").size());
        assertEquals("NORMAL", checked.getAsJsonArray("sealCheckList").get(0).getAsJsonObject().get("resultEnum").getAsString());
        next(check, RealUnloadPersonnelPictureActivity.class);
    }

    /**
     * 实时装车 rules: an unknown plan and a departed one are refused by the server; a plan already loading goes
     * straight to the scan screen; a sub-waybill is loaded once; a waybill not in this org's stock and an
     * unknown one are refused.
     */
    @Test
    public void loadPlanAndScanRules() {
        PreStowagePlanActivity plans = open("/pda/pdaLoadScan", PreStowagePlanActivity.class);
        scan("DP202612149999999");
        // Unknown plan: the server's refusal comes back as a toast naming the plan.
        waitForToast("调度单DP202612149999999不存在");
        scan("DP202612140000006");
        // A plan whose car has already departed is refused for loading.
        waitForToast("调度单DP202612140000006已发车，不可再装车");

        // Setting taskStatus 25 before the scan makes this a plan already loading, so 执行 opens the
        // scan screen directly.
        plan(LOAD_PLAN).addProperty("taskStatus", "25");
        scan(LOAD_PLAN);
        waitFor("the plan", () -> "杭州萧山分拨中心".equals(text(plans, R.id.activity_pre_stowage_plan_station_tv)));
        plans.findViewById(R.id.activity_pre_stowage_plan_execute_btn).performClick();
        RealLoadScanActivity load = next(plans, RealLoadScanActivity.class);
        waitFor("the pre-stowed waybills", () -> rows(load, R.id.activity_real_load_scan_waybill_recycler_view) == 2);

        scan("10000000000100030001");
        waitFor("the load", () -> plan(LOAD_PLAN).getAsJsonArray("scans").size() == 1 && ready(load));
        scan("10000000000100030001");
        // The same sub-waybill scanned twice is refused, and scans keeps one entry.
        waitForToast("子单号已扫描");
        scan("10000000000400020001");
        // The sub-waybill 10000000000400020001 belongs to waybill 100000000004, which is not in
        // the stock of this org.
        waitForToast("运单100000000004不在上海青浦分拨中心库存中");
        // The screen must be ready again after the refusal before the next scan is sent.
        waitFor("the screen", () -> ready(load));
        scan("99999999999900010001");
        waitForToast("运单999999999999不存在");
        // The three refused scans left scans with only the first accepted sub-waybill.
        assertEquals("[\"10000000000100030001\"]", plan(LOAD_PLAN).getAsJsonArray("scans").toString());
    }

    /**
     * 实时卸车 rules: a plan of another org is refused; a car the driver has not reported arrived is stopped; an
     * arrived car (45) is sent to seal check first.
     */
    @Test
    public void unloadRoutesByStatus() {
        RealUnloadTaskActivity task = open("/pda/unloadScan", RealUnloadTaskActivity.class);
        scan(LOAD_PLAN);
        // LOAD_PLAN does not arrive at this org, so the unload screen refuses it by scan.
        waitForToast("调度单DP202612140000001不是到达上海青浦分拨中心的车次");

        scan("DP202612140000005");
        waitFor("the plan", () -> rows(task, R.id.activity_real_unload_layout_recycler_view) == 1);
        task.findViewById(R.id.activity_real_unload_layout_execute_btn).performClick();
        // The driver has not confirmed arrival, so the dialog only informs, and no screen is
        // started after it.
        confirm("DP202612140000005调度单司机未做到车确认，请做到车确认");
        assertNull(shadowOf(task).peekNextStartedActivity());

        scan(CHECK_PLAN);
        // CHECK_PLAN is the arrived car (45). After its dialog it is sent to the seal check
        // screen, not to unloading.
        waitFor("the arrived plan", () -> rows(task, R.id.activity_real_unload_layout_recycler_view) == 1);
        task.findViewById(R.id.activity_real_unload_layout_execute_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn).performClick();
        next(task, SealCheckUnloadScanActivity.class);
    }

    /** 封签发车 rules: with upload_image on a photo is required; with it off the plan departs without one. */
    @Test
    public void sealPhotosOnlyWhenUploadImageOn() {
        SealTaskActivity task = open("/pda/SealScan", SealTaskActivity.class);
        scan(SEAL_PLAN);
        waitFor("the plan", () -> rows(task, R.id.activity_seal_task_plan_recycler_view) == 1);
        task.findViewById(R.id.activity_seal_task_plan_execute_btn).performClick();
        SealSendLoadScanActivity seal = next(task, SealSendLoadScanActivity.class);
        scan("SL100001");
        waitFor("the seal in the list", () -> rows(seal, R.id.activity_seal_send_load_scan_recycler_view) == 1);
        seal.findViewById(R.id.activity_seal_send_load_scan_execute_btn).performClick();
        // With upload_image on, a seal without a photo is refused and the plan stays at taskStatus
        // 30.
        waitForToast("请拍摄车厢货物照片");
        assertEquals("30", plan(SEAL_PLAN).get("taskStatus").getAsString());
        // The refused seal screen is taken out of screens and paused so that the plan screen can
        // start a new one.
        screens.remove(seal).pause();

        // The switch is written before 执行, so the new seal screen starts with it off.
        SharedPreUtils.setBoolean(app, "upload_image", false);
        task.findViewById(R.id.activity_seal_task_plan_execute_btn).performClick();
        SealSendLoadScanActivity again = next(task, SealSendLoadScanActivity.class);
        scan("SL100002");
        waitFor("the seal in the list", () -> rows(again, R.id.activity_seal_send_load_scan_recycler_view) == 1);
        again.findViewById(R.id.activity_seal_send_load_scan_execute_btn).performClick();
        waitForToast("封签发车成功");
        assertEquals("35", plan(SEAL_PLAN).get("taskStatus").getAsString());
        // Only the seal of the second screen is kept in sealNoList.
        assertEquals("[\"SL100002\"]", plan(SEAL_PLAN).get("sealNoList").toString());
    }

    /**
     * 实时装车 side screens: a finished bag loaded whole, the loaders changed, the miss query lists the waybill's
     * pieces not yet loaded, and a revoke takes a piece off the plan.
     */
    @Test
    public void loadSideScreens() throws Exception {
        // The status is preset before the screen opens, so 执行 goes straight to the scan screen.
        plan(LOAD_PLAN).addProperty("taskStatus", "25");
        PreStowagePlanActivity plans = open("/pda/pdaLoadScan", PreStowagePlanActivity.class);
        scan(LOAD_PLAN);
        waitFor("the plan", () -> "杭州萧山分拨中心".equals(text(plans, R.id.activity_pre_stowage_plan_station_tv)));
        plans.findViewById(R.id.activity_pre_stowage_plan_execute_btn).performClick();
        RealLoadScanActivity load = next(plans, RealLoadScanActivity.class);
        waitFor("the pre-stowed waybills", () -> rows(load, R.id.activity_real_load_scan_waybill_recycler_view) == 2);
        scan("B20261214000001");
        // Scanning the bag loads its contents whole and raises a summary dialog. The wait needs
        // both the dialog and its button, since the dialog is built before its view is found.
        waitFor("the bag summary", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_packet_info_show_btn) != null);
        // The bag held the single sub-waybill 10000000000100030003, now the plan's only scan.
        assertEquals("[\"10000000000100030003\"]", plan(LOAD_PLAN).getAsJsonArray("scans").toString());
        // The summary is closed before the next scan.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_packet_info_show_btn).performClick();
        scan("10000000000100030001");
        waitFor("the load", () -> plan(LOAD_PLAN).getAsJsonArray("scans").size() == 2 && ready(load));

        load.findViewById(R.id.activity_real_load_scan_more_btn).performClick();
        // popupList reads the more-menu popup through its field name mMoreItemPopupWindow; its
        // first row opens the loader selection.
        clickRow(popupList(load, "mMoreItemPopupWindow"), 0);
        OperatingPersonnelMultiSelectActivity loaders = next(load, OperatingPersonnelMultiSelectActivity.class);
        clickRow(loaders.findViewById(R.id.activity_operating_personnel_multi_select_list_view), 0);
        loaders.findViewById(R.id.activity_operating_personnel_multi_select_confirm_btn).performClick();
        waitFor("the new loaders", () -> loaders.isFinishing());
        // After the selection is confirmed, operateManList holds one entry.
        assertEquals("[\"13800000005-陈刚\"]", plan(LOAD_PLAN).get("operateManList").toString());

        // The miss query is opened from the scan screen. Scanning a sub-waybill lists the pieces
        // of its waybill not loaded yet.
        load.findViewById(R.id.activity_real_load_scan_leave_out_scan_btn).performClick();
        QueryMissScanActivity miss = next(load, QueryMissScanActivity.class);
        scan("10000000000100030001");
        waitFor("the missed piece", () -> rows(miss, R.id.activity_query_miss_scan_list_view) == 1);
        // The sub-waybill reads as waybill 100000000001, piece count 0003, piece number 0001. With
        // pieces 0001 and 0003 loaded, only 0002 is missing, so the count is 1.
        assertEquals("1", text(miss, R.id.activity_query_miss_scan_show_num_tv));
        // The miss screen is paused and dropped so that the next scans reach the revoke screen.
        screens.remove(miss).pause();

        load.findViewById(R.id.top_right_tv).performClick();
        RepealScanActivity repeal = next(load, RepealScanActivity.class);
        scan("10000000000100030001");
        waitFor("the piece to revoke", () -> rows(repeal, R.id.activity_repeal_scan_list_view) == 1);
        repeal.findViewById(R.id.activity_repeal_scan_submit_btn).performClick();
        // The revoke removes 10000000000100030001 from scans, leaving only the bag's piece. The
        // screen finishes with RESULT_OK for the scan screen.
        waitFor("the revoke", () -> plan(LOAD_PLAN).getAsJsonArray("scans").size() == 1 && repeal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(repeal).getResultCode());
    }

    /** 实时卸车 bag: a plan already unloading goes straight to scanning; a new bag gets two sub-waybills and is finished. */
    @Test
    public void unloadIntoNewBag() {
        // taskStatus 55 makes this a plan already unloading. After the dialog it goes straight to
        // the scan screen.
        plan(UNLOAD_PLAN).addProperty("taskStatus", "55");
        RealUnloadTaskActivity task = open("/pda/unloadScan", RealUnloadTaskActivity.class);
        scan(UNLOAD_PLAN);
        waitFor("the plan", () -> rows(task, R.id.activity_real_unload_layout_recycler_view) == 1);
        task.findViewById(R.id.activity_real_unload_layout_execute_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn).performClick();
        RealUnloadScanDispatchBatchActivity unload = next(task, RealUnloadScanDispatchBatchActivity.class);
        waitFor("the carried waybill", () -> rows(unload, R.id.activity_real_unload_scan_waybill_recycler_view) == 1 && ready(unload));

        unload.findViewById(R.id.activity_real_unload_scan_obtain_bag_no_btn).performClick();
        confirm("获取包号");
        // The same button creates the bag and later finishes it; its label turning to 集包完成 shows
        // the bag exists.
        waitFor("the new bag", () -> "集包完成".equals(text(unload, R.id.activity_real_unload_scan_obtain_bag_no_btn)));
        // The last entry of bags is the bag just created. The test keeps this object and reads it
        // again below, so it relies on later scans changing this same entry.
        JsonObject bag = BackendServer.state().list("bags").get(BackendServer.state().list("bags").size() - 1).getAsJsonObject();
        scan("10000000000500020001");
        // Each piece scanned while the bag is open is added to its hewbNos.
        waitFor("the first piece in the bag", () -> bag.getAsJsonArray("hewbNos").size() == 1 && ready(unload));
        scan("10000000000500020002");
        waitFor("the second piece in the bag", () -> bag.getAsJsonArray("hewbNos").size() == 2 && ready(unload));

        unload.findViewById(R.id.activity_real_unload_scan_obtain_bag_no_btn).performClick();
        confirm("集包完成");
        // A second tap on the button, confirmed, finishes the bag; bagStatus 2 is the finished
        // value checked here.
        waitFor("the finished bag", () -> bag.get("bagStatus").getAsInt() == 2);
        // Pieces put into the bag also count as unloaded on the plan.
        assertEquals(2, plan(UNLOAD_PLAN).getAsJsonArray("unloaded").size());
    }

    /**
     * 实时卸车 counts: a car of one plan that brought 3 pieces shows them as sent (派送件数); with two unloaded the
     * difference is the one piece still on the car.
     */
    @Test
    public void unloadCountsPiecesSent() {
        // CAR_PLAN's car brought one waybill of 3 pieces. The sent label reads waybills/pieces, so
        // it is 1/3.
        RealUnloadScanDispatchBatchActivity unload = openUnloading(CAR_PLAN);
        assertEquals("1/3", text(unload, R.id.activity_real_unload_scan_send_piece_unit_tv));

        scan("10000000003100030001");
        waitFor("the first unload", () -> plan(CAR_PLAN).getAsJsonArray("unloaded").size() == 1 && ready(unload));
        scan("10000000003100030002");
        waitFor("the second unload", () -> plan(CAR_PLAN).getAsJsonArray("unloaded").size() == 2 && ready(unload));
        // The waybill row: 3 delivered, 2 scanned, and a difference of 3 - 2 = 1 piece still on
        // the car.
        RecyclerView list = unload.findViewById(R.id.activity_real_unload_scan_waybill_recycler_view);
        assertEquals("100000000031", rowText(list, 0, R.id.activity_real_unload_scan_waybill_item_waybill_no_tv));
        assertEquals("3", rowText(list, 0, R.id.activity_real_unload_scan_waybill_item_deliver_piece_tv));
        assertEquals("2", rowText(list, 0, R.id.activity_real_unload_scan_waybill_item_scan_upload_tv));
        assertEquals("1", rowText(list, 0, R.id.activity_real_unload_scan_waybill_item_difference_piece_tv));
        // The scanned label uses the same form: one waybill, two pieces unloaded.
        assertEquals("1/2", text(unload, R.id.activity_real_unload_scan_piece_tv));
    }
}
